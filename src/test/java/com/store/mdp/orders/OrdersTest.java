/*
 * Exercises the order list, the order detail and the receipt upload against the stub server's
 * seeded orders, reading phases and fields back from its database. The detail screen is entered
 * with Constants.payorder already set, and detail waits until the screen has replaced that object
 * with the server's copy. List rows are reached at positions offset by the header row. The tests
 * cover paging, phase tabs, refresh after a failed load, paying and cancelling, date changes and a
 * broadcast that starts the receipt photo pick.
 */
package com.store.mdp.orders;

import static com.store.mdp.orders.Shop.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.store.mdp.R;
import com.store.mdp.TestSupport;
import com.store.mdp.screen.model.OutputOrderList;
import com.store.mdp.screen.order.MyOrderDetialAct;
import com.store.mdp.screen.usercenter.ChooseHeaderAct;
import com.store.mdp.screen.usercenter.MyOrderAct;
import com.store.mdp.sharedata.Constants;
import com.store.mdp.util.GsonUtils;
import com.store.mdp.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;

import stubserver.StubServer;

/** The order list (MyOrderAct), one order (MyOrderDetialAct) and the receipt upload. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    StubServer server;

    @Before
    public void up() {
        server = TestSupport.startServer();
        TestSupport.login();
    }

    /**
     * Returns an order's colPhase, which a cancel sets to "R", as the tests below assert.
     */
    String phase(String id) {
        return record(server, "orders", "colOrderID", id).get("colPhase").getAsString();
    }

    /** MyOrderDetialAct as a list row's order number opens it. */
    MyOrderDetialAct detail(String id) throws Exception {
        // The server record is parsed into the list model and set as Constants.payorder before the
        // screen starts, as the list would leave it.
        OutputOrderList.OutputOrder cached = GsonUtils.jsonToClass(record(server, "orders", "colOrderID", id).toString(),
                OutputOrderList.OutputOrder.class);
        Constants.payorder = cached;
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MyOrderDetialAct.class).putExtra("order_id", id);
        MyOrderDetialAct a = Robolectric.buildActivity(MyOrderDetialAct.class, i).setup().get();
        // Reference inequality is the signal: the screen assigns a new object once its own fetch
        // returns, so the original copy means not yet loaded.
        TestSupport.waitFor(() -> Constants.payorder != cached);   // the server's copy is shown
        return a;
    }

    @Test
    public void listByPhasePagesAndOpensTheTappedOrder() throws Exception {
        synchronized (server.db()) {
            JsonArray list = server.db().getAsJsonArray("orders");
            // Twenty copies of the first order, D2010 to D2029, are added, which with the seed
            // makes 25 orders. The first page shows 20 of them, and the footer loads the remaining
            // 5, giving 27 rows.
            for (int n = 10; n < 30; n++) {
                JsonObject o = list.get(0).getAsJsonObject().deepCopy();
                o.addProperty("colOrderID", "D20" + n);
                // Each copy gets a distinct order time as well as a distinct id.
                o.addProperty("colOdrTime", "2026-10-" + n + " 08:00:00");
                list.add(o);
            }
        }
        MyOrderAct a = Robolectric.buildActivity(MyOrderAct.class).setup().get();
        ListView lst = a.findViewById(R.id.lst_tx_hist);
        TestSupport.waitFor(() -> lst.getAdapter().getCount() == 22);   // header + 20 + footer
        String[] status = {"已取消", "未支付", "待发货", "待收货", "已完成"};
        // Rows 1 to 5 each show a different phase label, since row 0 is the header.
        for (int n = 1; n <= 5; n++) assertEquals(status[n - 1], text(row(lst, n), R.id.status));
        assertEquals("单号：D1004", text(row(lst, 2), R.id.orderNo));
        assertEquals("总金额：77.00元", text(row(lst, 2), R.id.totalMoney));
        ((ViewGroup) row(lst, 21)).getChildAt(0).performClick();   // the footer: the page after the last row
        // 22 + 5 = 27 rows once the second page arrives.
        TestSupport.waitFor(() -> lst.getAdapter().getCount() == 27);
        ((ViewGroup) row(lst, 26)).getChildAt(0).performClick();
        // The footer at row 26 asks for more; nothing remains, so only a toast follows.
        TestSupport.waitFor(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));

        a.findViewById(R.id.txtTabWaitSend).performClick();   // "1": phase A
        // A single order is in that phase, so the list shows header + 1 + footer.
        TestSupport.waitFor(() -> lst.getAdapter().getCount() == 3);
        assertEquals("单号：D1003", text(row(lst, 1), R.id.orderNo));
        lst.performItemClick(row(lst, 1), 1, 1);   // no order_id: the detail shows the order as listed
        // The detail is built from the intent MyOrderAct actually started, so it gets exactly the
        // extras the list passes.
        MyOrderDetialAct d = Robolectric.buildActivity(MyOrderDetialAct.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("D1003", text(d, R.id.txtOrderNo));
        assertEquals("待发货", text(d, R.id.txtTitle));
        assertEquals("2026-11-21", text(d, R.id.txtTimeStr));
    }

    @Test
    public void theListComesOnRefreshAfterAFailedLoad() throws Exception {
        server.stop();
        MyOrderAct a = Robolectric.buildActivity(MyOrderAct.class).setup().get();
        TestSupport.answered();   // the first page fails
        server = TestSupport.startServer();
        // Calling onRefresh directly retries the load, and the list has to appear even though the
        // first load failed.
        a.onRefresh();
        ListView lst = a.findViewById(R.id.lst_tx_hist);
        // The adapter is checked for null because after the failed load it may not have been set
        // yet.
        TestSupport.waitFor(() -> lst.getAdapter() != null && lst.getAdapter().getCount() > 2);
        assertEquals("单号：D1004", text(row(lst, 2), R.id.orderNo));
    }

    @Test
    public void theListRefreshesWithoutCrashing() throws Exception {
        TestSupport.addRows(server, "orders", "colOrderID", "colOdrTime", 12);
        MyOrderAct a = Robolectric.buildActivity(MyOrderAct.class).setup().get();
        ListView lst = a.findViewById(R.id.lst_tx_hist);
        TestSupport.waitFor(() -> lst.getAdapter() != null && lst.getAdapter().getCount() > 12);
        // The activity itself is passed as the refresh listener.
        TestSupport.refreshAndScroll(a, lst);
        TestSupport.waitFor(() -> lst.getAdapter().getCount() > 12);
    }

    @Test
    public void payOrCancelAnUnpaidOrderFromTheList() throws Exception {
        // order_phase "0" limits the list to unpaid orders: header, D1004 and footer.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MyOrderAct.class).putExtra("order_phase", "0");
        MyOrderAct a = Robolectric.buildActivity(MyOrderAct.class, i).setup().get();
        ListView lst = a.findViewById(R.id.lst_tx_hist);
        TestSupport.waitFor(() -> lst.getAdapter().getCount() == 3);
        View r = row(lst, 1);
        assertEquals(View.VISIBLE, r.findViewById(R.id.sureReceive).getVisibility());
        // On an unpaid row the sureReceive button starts payment, with Constants.payorder set to
        // that row's order.
        r.findViewById(R.id.sureReceive).performClick();
        assertEquals(WXPayEntryActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("D1004", Constants.payorder.getColOrderID());

        r.findViewById(R.id.refuseOrder).performClick();
        confirmDialog();
        TestSupport.waitFor(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
        // After a cancel, the row shows the cancelled label and hides its cancel button.
        assertEquals("已取消", text(row(lst, 1), R.id.status));
        assertEquals(View.GONE, row(lst, 1).findViewById(R.id.refuseOrder).getVisibility());
        assertEquals("R", phase("D1004"));
    }

    @Test
    public void detailOfAnUnpaidOrderPaysCallsAndCancels() throws Exception {
        MyOrderDetialAct a = detail("D1004");
        assertEquals("待付款", text(a, R.id.txtTitle));
        assertEquals("77.00元", text(a, R.id.txtTotalMoney));
        assertEquals(View.VISIBLE, a.findViewById(R.id.paymoney).getVisibility());

        a.findViewById(R.id.paymoney).performClick();
        assertEquals(WXPayEntryActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // conn asks for confirmation before dialing the shop's number.
        a.findViewById(R.id.conn).performClick();
        confirmDialog();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-555-0100", dial.getData().toString());

        a.findViewById(R.id.cancel).performClick();
        confirmDialog();
        // Cancelling from the detail finishes the screen once the server answers.
        TestSupport.waitFor(a::isFinishing);
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        assertEquals("R", phase("D1004"));
    }

    @Test
    public void detailShowsTheServersLines() throws Exception {
        OutputOrderList.OutputOrder listed = GsonUtils.jsonToClass(record(server, "orders", "colOrderID", "D1002").toString(),
                OutputOrderList.OutputOrder.class);
        synchronized (server.db()) {   // since the list was read, one line has gone
            // Removes the second line of the second stored order after the listed copy was taken,
            // so the detail has to show the server's single remaining line rather than the cached
            // lines.
            server.db().getAsJsonArray("orders").get(1).getAsJsonObject().getAsJsonArray("mcditems").remove(1);
        }
        Constants.payorder = listed;
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MyOrderDetialAct.class).putExtra("order_id", "D1002");
        MyOrderDetialAct a = Robolectric.buildActivity(MyOrderDetialAct.class, i).setup().get();
        TestSupport.waitFor(() -> Constants.payorder != listed);
        assertEquals(1, ((ListView) a.findViewById(R.id.mlv_listview)).getAdapter().getCount());
    }

    @Test
    public void anOrderWithItsLinesSerializes() throws Exception {
        // Passes when writeObject throws nothing, which requires the order and its nested line
        // items to be Serializable.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(GsonUtils.jsonToClass(
                record(server, "orders", "colOrderID", "D1002").toString(), OutputOrderList.OutputOrder.class));
    }

    @Test
    public void detailChangesTheDeliveryDate() throws Exception {
        MyOrderDetialAct a = detail("D1002");
        assertEquals("待收货", text(a, R.id.txtTitle));
        // An order waiting for delivery shows no cancel button.
        assertEquals(View.GONE, a.findViewById(R.id.cancel).getVisibility());

        a.findViewById(R.id.llySendTime).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 2);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the new date sends it straight away, and the screen finishes on success.
        TestSupport.waitFor(a::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        JsonObject o = record(server, "orders", "colOrderID", "D1002");
        // The server stores the date with year, month and day characters and no zero padding, and
        // the earlier remark stays in colDesc.
        assertEquals(day.get(Calendar.YEAR) + "年" + (day.get(Calendar.MONTH) + 1) + "月" + day.get(Calendar.DAY_OF_MONTH) + "日",
                o.get("colDeliveryDate").getAsString());
        assertEquals("请放门卫", o.get("colDesc").getAsString());
    }

    @Test
    public void closedListNoLongerTakesTheReceiptBroadcast() throws Exception {
        // Runs the shared helper with MyOrderAct, checking that a closed list no longer reacts to
        // the receipt broadcast.
        TestSupport.closedScreenTakesNoReceipt(MyOrderAct.class);
    }

    @Test
    public void receiptPhotoForAnApplyOrder() throws Exception {
        MyOrderAct a = Robolectric.buildActivity(MyOrderAct.class).setup().get();
        Constants.applyOrderId = "3001";   // the seed's apply order waiting for its receipt
        laterClick();
        // The broadcast makes the list start ChooseHeaderAct for a photo, for the apply order set
        // just above.
        a.sendBroadcast(new Intent("com.mdp.receive.sure.goods"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ChooseHeaderAct.class.getName(), pick.getComponent().getClassName());

        // A small temporary file is written to act as the picked photo.
        File photo = File.createTempFile("receipt", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        // Result code 2000 with the file path under "data" is taken as a picked photo. The upload
        // then gives apply order 3001 status "1" and a non-empty image path.
        shadowOf(a).receiveResult(pick, 2000, new Intent().putExtra("data", photo.getPath()));
        TestSupport.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject ao = record(server, "applyOrders", "id", "3001");
        assertEquals("1", ao.get("status").getAsString());
        assertFalse(ao.get("imagePath").getAsString().isEmpty());
    }
}
