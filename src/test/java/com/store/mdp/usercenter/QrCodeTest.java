/*
 * Robolectric tests for the QR code screens. The invite code screen opens its image in the viewer
 * and saves a captured image to the album. A capture on a screen too short to crop writes nothing.
 * The promotion code is loaded from the stub server before it can be saved. The app code is saved
 * once, and a second save is refused because the file exists. Saved codes are checked in
 * DCIM/Camera under external storage.
 */
package com.store.mdp.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;

import com.store.mdp.R;
import com.store.mdp.TestSupport;
import com.store.mdp.photoview.ViewImgPictureActivity;
import com.store.mdp.screen.usercenter.APPQrCodeAct;
import com.store.mdp.screen.usercenter.MineMaxCardAct;
import com.store.mdp.screen.usercenter.MineMaxCardFragmentAct;
import com.store.mdp.util.ScreenShot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The QR codes: the invite code (MineMaxCardAct), the promotion code (MineMaxCardFragment) and the app's (APPQrCodeAct). */
@RunWith(RobolectricTestRunner.class)
public class QrCodeTest {

    @Before
    public void up() {
        TestSupport.startServer();
        TestSupport.login();
    }

    /**
     * Where saved codes are expected, under DCIM/Camera in external storage.
     */
    private static File album(String name) {
        return new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
    }

    @Test
    public void theInviteCodeOpensInTheViewerAndIsSaved() throws Exception {
        // ScreenShot.fname is a static path that the capture writes to. Setting it to a path under
        // external storage makes the decode on the next lines read a file the test can reach.
        ScreenShot.fname = new File(Environment.getExternalStorageDirectory(), "money.png").getPath();
        Activity a = Robolectric.buildActivity(MineMaxCardAct.class).setup().get();
        a.findViewById(R.id.mine_card_img).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(ViewImgPictureActivity.class.getName(), view.getComponent().getClassName());
        assertNotNull(BitmapFactory.decodeFile(view.getStringExtra("Bitmap").substring("file://".length())));

        a.findViewById(R.id.lly_card_btn_down).performClick();
        // Saving finishes asynchronously, so the test waits for any toast before checking its
        // text.
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("下载成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(album("_MineLifeCode.jpg").length() > 0);
    }

    @Test
    @Config(qualifiers = "h300dp")
    public void aCaptureThatFailsSavesNothing() {
        ScreenShot.fname = new File(Environment.getExternalStorageDirectory(), "money.png").getPath();
        // The h300dp qualifier makes the screen too short for the capture's crop. The capture must
        // then fail without leaving a file at fname.
        ScreenShot.cutScreen(Robolectric.buildActivity(MineMaxCardAct.class).setup().get());   // too short to crop
        assertFalse(new File(ScreenShot.fname).exists());
    }

    @Test
    public void thePromotionCodeComesFromTheServerAndIsSaved() throws Exception {
        Activity a = Robolectric.buildActivity(MineMaxCardFragmentAct.class).setup().get();
        ImageView code = (ImageView) a.findViewById(R.id.mine_card_img);
        // The promotion code image comes from the server, so the ImageView has no drawable until
        // the load completes.
        TestSupport.waitFor(() -> code.getDrawable() != null);
        a.findViewById(R.id.lly_card_btn_down).performClick();
        assertEquals("下载成功！", ShadowToast.getTextOfLatestToast());
        // This file's name ends in _10001, which keeps it apart from the invite code's
        // _MineLifeCode.jpg.
        assertTrue(album("_MineLifeCode_10001.jpg").length() > 0);
    }

    @Test
    public void theAppCodeIsSavedOnce() {
        Activity a = Robolectric.buildActivity(APPQrCodeAct.class).setup().get();
        a.findViewById(R.id.lly_card_btn_down).performClick();
        assertEquals("下载成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(album("APPQRCode.jpg").length() > 0);
        // The second save finds APPQRCode.jpg already there and only reports that the file exists.
        a.findViewById(R.id.lly_card_btn_down).performClick();
        assertEquals("文件已存在！", ShadowToast.getTextOfLatestToast());
    }
}
