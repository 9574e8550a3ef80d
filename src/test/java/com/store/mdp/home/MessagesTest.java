/*
 * Tests the message screen (MyOnlineMsgAct) and the picture chooser (ChooseHeaderAct) against a
 * stub server that each test starts fresh and logs into. Message tests load, send, refuse, refresh
 * and reload after a failed load, counting only message rows. Chooser tests read the intent it
 * starts and feed results back, checking the result code and path it returns. A last flow joins
 * them: a broadcast makes the message screen open the chooser, and the chosen file is uploaded for
 * the order held in Constants.applyOrderId.
 */
package com.store.mdp.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.store.mdp.R;
import com.store.mdp.TestSupport;
import com.store.mdp.screen.usercenter.ChooseHeaderAct;
import com.store.mdp.screen.usercenter.MyOnlineMsgAct;
import com.store.mdp.sharedata.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

/** Messages with the shop (MyOnlineMsgAct) and the picture chooser it opens (ChooseHeaderAct). */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    StubServer server;

    @Before
    public void up() {
        server = TestSupport.startServer();
        TestSupport.login();
    }

    /**
     * Counts the wrapped adapter, so header and footer rows are left out.
     */
    private static int rows(Activity a) {
        ListView l = (ListView) a.findViewById(R.id.lst_tx_hist);
        return ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void messagesAreListedAndSent() throws Exception {
        Activity a = Robolectric.buildActivity(MyOnlineMsgAct.class).setup().get();
        // The server holds three messages at the start.
        TestSupport.waitFor(() -> rows(a) == 3);
        a.findViewById(R.id.btnSend).performClick();
        assertEquals("请输入留言", ShadowToast.getTextOfLatestToast());

        ((TextView) a.findViewById(R.id.edtMsg)).setText("什么时候发货？");
        a.findViewById(R.id.btnSend).performClick();
        // A sent message is stored on the server as the fourth, and the list grows to 4 as well.
        TestSupport.waitFor(() -> rows(a) == 4);
        JsonArray stored = server.db().getAsJsonArray("messages");
        assertEquals("什么时候发货？", stored.get(3).getAsJsonObject().get("colDesc").getAsString());
    }

    @Test
    public void aRefusedMessageKeepsTheListAndSaysWhy() throws Exception {
        Activity a = Robolectric.buildActivity(MyOnlineMsgAct.class).setup().get();
        TestSupport.waitFor(() -> rows(a) == 3);
        ((TextView) a.findViewById(R.id.edtMsg)).setText("  ");
        // A message of spaces is refused as empty, with the same toast as no text at all.
        a.findViewById(R.id.btnSend).performClick();
        TestSupport.waitFor(() -> "请输入留言".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.lst_tx_hist).getVisibility());
        // The list stays visible and keeps its three rows after the refusal.
        assertEquals(3, rows(a));
    }

    @Test
    public void messagesWhoseLoadFailedComeOnRefresh() throws Exception {
        // With the server down, the first load fails.
        server.stop();
        MyOnlineMsgAct a = Robolectric.buildActivity(MyOnlineMsgAct.class).setup().get();
        TestSupport.answered();
        // A new server with the same data is started; the refresh below must then show the three
        // messages.
        TestSupport.startServer();
        a.onRefresh();
        TestSupport.waitFor(() -> rows(a) == 3);
    }

    @Test
    public void messagesRefreshWithoutCrashing() throws Exception {
        // Adds twelve messages to the three: 15 rows, which a refresh and scroll must neither add
        // to nor drop.
        TestSupport.addRows(server, "messages", "colID", "colCrtTime", 12);
        MyOnlineMsgAct a = Robolectric.buildActivity(MyOnlineMsgAct.class).setup().get();
        TestSupport.waitFor(() -> rows(a) == 15);
        TestSupport.refreshAndScroll(a, (ListView) a.findViewById(R.id.lst_tx_hist));
        TestSupport.waitFor(() -> rows(a) == 15);
    }

    @Test
    public void thePictureChooserAnswersTheChosenPath() {
        Activity a = Robolectric.buildActivity(ChooseHeaderAct.class).setup().get();
        // The gallery button starts a pick; a result with a file URI makes the chooser answer code
        // 2000 with that file's path as "data".
        a.findViewById(R.id.fromGalleryBtn).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/sdcard/a.jpg"))));
        assertEquals(2000, shadowOf(a).getResultCode());
        assertEquals("/sdcard/a.jpg", shadowOf(a).getResultIntent().getStringExtra("data"));

        Activity b = Robolectric.buildActivity(ChooseHeaderAct.class).setup().get();
        b.findViewById(R.id.fromPhotoBtn).performClick();
        Intent camera = shadowOf(b).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A cancelled camera shot keeps the chooser open.
        shadowOf(b).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertFalse(b.isFinishing());
        // A camera shot answers code 3000 with a path ending in source.jpg.
        shadowOf(b).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(3000, shadowOf(b).getResultCode());
        assertTrue(shadowOf(b).getResultIntent().getStringExtra("data").endsWith("source.jpg"));
    }

    @Test
    public void aChosenPictureIsUploadedAsTheApplyOrdersVoucher() throws Exception {
        // The upload is made for the order id held in this static field.
        Constants.applyOrderId = "3001";
        Activity a = Robolectric.buildActivity(MyOnlineMsgAct.class).setup().get();
        // The broadcast is limited to the app's own package; receiving it opens the chooser for a
        // result.
        a.sendBroadcast(new Intent("com.mdp.receive.sure.goods").setPackage(a.getPackageName()));
        TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ChooseHeaderAct.class.getName(), chooser.getComponent().getClassName());
        File photo = File.createTempFile("voucher", ".jpg");
        // The temp file holds three bytes, so the upload has a real file to send.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // Answers as the gallery path does, with code 2000 and the path; the upload marks the
        // apply order with status "1".
        shadowOf(a).receiveResult(chooser, 2000, new Intent().putExtra("data", photo.getPath()));
        TestSupport.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", server.db().getAsJsonArray("applyOrders").get(0).getAsJsonObject().get("status").getAsString());
    }

    @Test
    public void closedMessagesNoLongerTakeTheReceiptBroadcast() throws Exception {
        TestSupport.closedScreenTakesNoReceipt(MyOnlineMsgAct.class);
    }
}
