/*
 * Drives the after-sales screens in Robolectric against a stub server that each test starts fresh
 * and logs into: choosing goods on ShouHouAct, submitting them from ConfirmShouhouOrderAct, then
 * browsing, cancelling and opening orders on MyShouhouOrderAct and MyShouhouOrderDetialAct. Goods
 * and the type chosen on one screen reach the next through static fields of Constants, so tests
 * that open a later screen directly fill those fields first. Server state is read and changed
 * through the JSON tree that server.db() returns, under a lock on that tree. Outcomes are checked
 * on the widgets, on toasts and started intents, and on the stored orders.
 */
package com.store.mdp.aftersales;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.store.mdp.R;
import com.store.mdp.TestSupport;
import com.store.mdp.screen.model.OutPutShoppCar;
import com.store.mdp.screen.model.OutputOrderList;
import com.store.mdp.screen.order.shouhou.ConfirmShouhouOrderAct;
import com.store.mdp.screen.order.shouhou.MyShouhouOrderAct;
import com.store.mdp.screen.order.shouhou.MyShouhouOrderDetialAct;
import com.store.mdp.screen.order.shouhou.ShouHouAct;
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

import java.util.List;

import stubserver.StubServer;

/** After-sales (issue 5): pick the goods, confirm, the list of after-sales orders, one order. */
@RunWith(RobolectricTestRunner.class)
public class AfterSalesTest {
    /**
     * Replaced in listRefreshesAfterAFailedLoad when a second server is started, so later lookups
     * read the running one.
     */
    StubServer server;

    @Before
    public void up() {
        // Each test gets its own server and session, so orders added or cancelled in one test do
        // not show up in another.
        server = TestSupport.startServer();
        TestSupport.login();
    }

    /**
     * Builds a fresh row view from the adapter instead of reading a laid-out child, so rows off
     * screen can be checked too; on the order list the adapter counts a header and a footer, so
     * order rows start at 1.
     */
    static View row(Activity a, int n) {
        ListView l = a.findViewById(R.id.lst_tx_hist);
        return l.getAdapter().getView(n, null, l);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Only the newest dialog is clicked, so this must follow directly on the tap that opened it.
     */
    static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();
    }

    /**
     * Holds the lock on the db tree while it scans, and returns a deep copy, so later server
     * changes do not alter an order the test holds; gives null when no stored order has that id.
     */
    JsonObject shorder(String id) {
        synchronized (server.db()) {
            for (com.google.gson.JsonElement e : server.db().getAsJsonArray("shorders")) {
                if (e.getAsJsonObject().get("colOrderID").getAsString().equals(id)) return e.getAsJsonObject().deepCopy();
            }
        }
        return null;
    }

    /** The goods as ShouHouAct hands them on (Constants.listDatasTemp), from the stock the server lists. */
    List<OutPutShoppCar> picked(String... ids) {
        // Each id becomes one line with quantity 1 and price 99.0, so one id matches the
        // totalMoney of 99.0 that openConfirm sends.
        JsonArray a = new JsonArray();
        for (String id : ids) {
            JsonObject l = new JsonObject();
            l.addProperty("colMcdID", id);
            l.addProperty("colNum", 1);
            l.addProperty("colPrice", 99.0);
            l.addProperty("colSmallPic", "");
            a.add(l);
        }
        return GsonUtils.jsonToList(a.toString(), new TypeToken<List<OutPutShoppCar>>() {}.getType());
    }

    ConfirmShouhouOrderAct openConfirm() {
        // The confirm screen gets only the total through its intent; the goods and the type must
        // already be in Constants before setup runs.
        Constants.listDatasTemp = picked("G1001");
        Constants.colTypeID = "1";
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ConfirmShouhouOrderAct.class).putExtra("totalMoney", "99.0");
        return Robolectric.buildActivity(ConfirmShouhouOrderAct.class, i).setup().get();
    }

    @Test
    public void pickFilterSelectAndSubmit() throws Exception {
        // Setup loads the stock, so the list is filled only after the server has answered.
        ShouHouAct a = Robolectric.buildActivity(ShouHouAct.class).setup().get();
        ListView lst = a.findViewById(R.id.lst_tx_hist);
        TestSupport.waitFor(() -> lst.getAdapter().getCount() == 1);
        assertEquals("狗狗主粮", text(a, R.id.txtItem1));

        // Submitting with nothing selected is refused with a toast asking the user to choose
        // goods.
        a.findViewById(R.id.txtSubmit).performClick();
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());

        // the category popup filters the stock to 猫咪主粮 (G1003, 95 元)
        a.findViewById(R.id.llygouItem).performClick();
        ((ListView) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list))
                .performItemClick(null, 1, 1);
        assertEquals("猫咪主粮", text(a, R.id.txtItem1));
        assertEquals(1, lst.getAdapter().getCount());
        // After the filter the list holds only the cat food, priced at 95 each.
        View r = row(a, 0);
        assertEquals("示例成猫全价粮 2kg", ((TextView) r.findViewById(R.id.title)).getText().toString());
        // Selecting the row and pressing plus gives quantity 2, so the total is 2 x 95 = 190 and
        // the button counts 2 pieces.
        r.findViewById(R.id.choseIcon).performClick();
        row(a, 0).findViewById(R.id.imgNumJia).performClick();
        assertEquals("合计:190元", text(a, R.id.totalMoney));
        assertEquals("售后(2件)", text(a, R.id.txtSubmit));
        ((EditText) row(a, 0).findViewById(R.id.edtNum)).setText("3");   // a typed quantity counts too
        assertEquals("合计:285元", text(a, R.id.totalMoney));
        assertEquals("售后(3件)", text(a, R.id.txtSubmit));

        // select all takes the goods of every category: 99 + 3 x 95 + 29.9
        a.findViewById(R.id.choseAll).performClick();
        // Select all keeps the typed 3 on the cat food: 99 + 285 + 29.9 = 413.9.
        assertEquals("合计:413.9元", text(a, R.id.totalMoney));
        // The submit asks for confirmation; only the positive button moves on to the confirm
        // screen.
        a.findViewById(R.id.txtSubmit).performClick();
        confirmDialog();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ConfirmShouhouOrderAct.class.getName(), next.getComponent().getClassName());
        // The total is passed on as a string, and the three selected lines are left in Constants
        // for the next screen.
        assertEquals("413.9", next.getStringExtra("totalMoney"));
        assertEquals(3, Constants.listDatasTemp.size());
        assertEquals("1", Constants.colTypeID);
    }

    @Test
    public void confirmWithTheFirstAddress() throws Exception {
        // An address flagged with colFirst "1" is added, so the confirm screen should fill it in
        // by itself.
        synchronized (server.db()) {
            JsonObject ad = new JsonObject();
            for (String[] kv : new String[][]{{"colID", "7"}, {"colName", "李四"}, {"colPhone", "13900000001"},
                    {"colProvince", "浙江省"}, {"colCity", "衢州市"}, {"colArea", "柯城区"}, {"colAddress", "示例路9号"}, {"colFirst", "1"}}) {
                ad.addProperty(kv[0], kv[1]);
            }
            server.db().getAsJsonArray("addresses").add(ad);
        }
        ConfirmShouhouOrderAct a = openConfirm();
        // The shown address joins province, city, area and street with no separators.
        TestSupport.waitFor(() -> text(a, R.id.tv_address).equals("浙江省衢州市柯城区示例路9号"));
        assertEquals("预计退款：99.0元", text(a, R.id.tv_actual_money));
        ((TextView) a.findViewById(R.id.edtMarker)).setText("包装破损");
        // Submitting closes the screen, shows the success toast and opens the after-sales order
        // list.
        a.findViewById(R.id.btnOk).performClick();
        TestSupport.waitFor(a::isFinishing);
        assertEquals("您的售后请求已经提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(MyShouhouOrderAct.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The new order is stored as S9001, with the address's name, the typed remark as colDesc,
        // phase A and the picked line.
        JsonObject o = shorder("S9001");
        assertEquals("李四", o.get("colName").getAsString());
        assertEquals("包装破损", o.get("colDesc").getAsString());
        assertEquals("A", o.get("colPhase").getAsString());
        assertEquals("G1001", o.getAsJsonArray("mcditems").get(0).getAsJsonObject().get("colMcdID").getAsString());
    }

    @Test
    public void confirmWithoutAddressThenOneChosen() throws Exception {
        // With no stored address the screen shows the prompt to tap and add one.
        ConfirmShouhouOrderAct a = openConfirm();
        TestSupport.waitFor(() -> text(a, R.id.tv_address).equals("请点击此处添加收货地址"));
        // Submitting without an address is refused with a toast.
        a.findViewById(R.id.btnOk).performClick();
        assertEquals("请完善收货地址信息", ShadowToast.getTextOfLatestToast());

        // Tapping the address row opens the chooser, and the address picked there is used for the
        // order.
        a.findViewById(R.id.llyAddress).performClick();
        TestSupport.chooseAddress(a);
        assertEquals("浙江省杭州市西湖区示例街1号", text(a, R.id.tv_address));
        a.findViewById(R.id.btnOk).performClick();
        TestSupport.waitFor(a::isFinishing);
        assertEquals("王五", shorder("S9001").get("colName").getAsString());
    }

    @Test
    public void listTabsPagingCancelAndOpen() throws Exception {
        // Twenty copies of the first stored order, each with its own id and time, are added, so
        // the list must page.
        synchronized (server.db()) {
            JsonArray list = server.db().getAsJsonArray("shorders");
            JsonObject done = list.get(0).getAsJsonObject();
            for (int n = 10; n < 30; n++) {
                JsonObject o = done.deepCopy();
                o.addProperty("colOrderID", "S30" + n);
                o.addProperty("colOdrTime", "2026-10-" + n + " 08:00:00");
                list.add(o);
            }
        }
        MyShouhouOrderAct a = Robolectric.buildActivity(MyShouhouOrderAct.class).setup().get();
        ListView lst = a.findViewById(R.id.lst_tx_hist);
        // A full first page shows 20 orders; row 1 is the first order, after the header.
        TestSupport.waitFor(() -> lst.getAdapter().getCount() == 22);   // header + 20 + footer
        assertEquals("单号：S2002", ((TextView) row(a, 1).findViewById(R.id.orderNo)).getText().toString());
        // the footer loads the page older than the last row
        ((ViewGroup) row(a, 21)).getChildAt(0).performClick();
        // The footer tap adds the two remaining orders: 22 in all.
        TestSupport.waitFor(() -> lst.getAdapter().getCount() == 24);

        // The tab shows only phase A orders: header, one order and footer make 3.
        a.findViewById(R.id.txtTabWaitSend).performClick();   // phase A
        TestSupport.waitFor(() -> lst.getAdapter().getCount() == 3);
        View r = row(a, 1);
        assertEquals("待取货", ((TextView) r.findViewById(R.id.status)).getText().toString());
        // Cancelling asks for confirmation, then marks the row cancelled, sets the stored phase to
        // R and puts the goods back into stock.
        r.findViewById(R.id.refuseOrder).performClick();
        confirmDialog();
        TestSupport.waitFor(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已取消", ((TextView) row(a, 1).findViewById(R.id.status)).getText().toString());
        assertEquals("R", shorder("S2002").get("colPhase").getAsString());
        assertEquals(2, server.db().getAsJsonArray("stock").get(2).getAsJsonObject().get("colNum").getAsInt()); // G1005 back

        // a row tap opens that order's after-sales detail
        lst.performItemClick(row(a, 1), 1, 1);
        // The tapped order is handed on through Constants.payorder, not through the intent.
        assertEquals(MyShouhouOrderDetialAct.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("S2002", Constants.payorder.getColOrderID());
    }

    @Test
    public void listRefreshesAfterAFailedLoad() throws Exception {
        // With the server down, the first page load from setup fails.
        server.stop();
        MyShouhouOrderAct a = Robolectric.buildActivity(MyShouhouOrderAct.class).setup().get();
        TestSupport.answered();   // the first page fails
        // The new server is stored in the field, so the refresh below loads from it.
        server = TestSupport.startServer();
        // The refresh reloads the two stored orders: header + 2 + footer = 4.
        a.onRefresh();   // as a pull on the list calls it
        ListView lst = a.findViewById(R.id.lst_tx_hist);
        TestSupport.waitFor(() -> lst.getAdapter().getCount() == 4);   // header + 2 + footer
    }

    @Test
    public void listRefreshesWithoutCrashing() throws Exception {
        // Twelve added orders plus the stored ones give more than 12 rows; the count must stay
        // above 12 after the refresh and scroll.
        TestSupport.addRows(server, "shorders", "colOrderID", "colOdrTime", 12);
        MyShouhouOrderAct a = Robolectric.buildActivity(MyShouhouOrderAct.class).setup().get();
        ListView lst = a.findViewById(R.id.lst_tx_hist);
        TestSupport.waitFor(() -> lst.getAdapter().getCount() > 12);
        TestSupport.refreshAndScroll(a, lst);
        TestSupport.waitFor(() -> lst.getAdapter().getCount() > 12);
    }

    @Test
    public void closedListNoLongerTakesTheReceiptBroadcast() throws Exception {
        TestSupport.closedScreenTakesNoReceipt(MyShouhouOrderAct.class);
    }

    @Test
    public void detailCancelPayAndCall() throws Exception {
        // Constants.payorder is set from the unchanged stored order before the server copy is
        // edited, so the screen's content shows whether it reloaded from the server.
        Constants.payorder = GsonUtils.jsonToClass(shorder("S2002").toString(), OutputOrderList.OutputOrder.class);
        // The second stored order (S2002) gets a new remark and a second line taken from S2001.
        synchronized (server.db()) {
            JsonObject o = server.db().getAsJsonArray("shorders").get(1).getAsJsonObject();
            o.addProperty("colDesc", "已核实");
            o.getAsJsonArray("mcditems").add(shorder("S2001").getAsJsonArray("mcditems").get(0));
        }
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MyShouhouOrderDetialAct.class).putExtra("order_id", "S2002");
        MyShouhouOrderDetialAct a = Robolectric.buildActivity(MyShouhouOrderDetialAct.class, i).setup().get();
        TestSupport.waitFor(() -> text(a, R.id.edtMarker).equals("已核实"));   // the server's copy
        // Two lines show that the detail came from the server, not from Constants.payorder.
        assertEquals(2, ((ListView) a.findViewById(R.id.mlv_listview)).getAdapter().getCount());   // with its lines
        assertEquals("待取货", text(a, R.id.txtTitle));
        assertEquals("29.90元", text(a, R.id.txtTotalMoney));
        assertEquals(View.VISIBLE, a.findViewById(R.id.cancel).getVisibility());

        // Pay opens the WeChat pay entry screen.
        a.findViewById(R.id.paymoney).performClick();
        assertEquals(WXPayEntryActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Call asks first; after confirming, a tel: intent with the shop number is started.
        a.findViewById(R.id.conn).performClick();
        confirmDialog();
        assertEquals("tel:400-123-4567", shadowOf(a).getNextStartedActivity().getData().toString());

        // Cancelling from the detail asks for confirmation, closes the screen and sets the stored
        // phase to R.
        a.findViewById(R.id.cancel).performClick();
        confirmDialog();
        TestSupport.waitFor(a::isFinishing);
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        assertEquals("R", shorder("S2002").get("colPhase").getAsString());
    }
}
