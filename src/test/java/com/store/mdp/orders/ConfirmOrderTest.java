/*
 * Opens ConfirmOrderAct the way the cart does, by filling Constants.listDatasTemp and passing the
 * total as a string, then checks the address, coupon, postage and date defaults and the order the
 * server stores on confirm. A coupon choice is followed into UseCouponAct and back through a
 * simulated activity result. The coupon lists of UseCouponAct and MyCouponAct are checked across
 * tabs, lifecycle restarts and refreshes with the server stopped and started again. The server
 * field is reassigned when a test restarts the server, so later helpers read the new instance.
 */
package com.store.mdp.orders;

import static com.store.mdp.orders.Shop.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.store.mdp.R;
import com.store.mdp.TestSupport;
import com.store.mdp.screen.model.OutPutShoppCar;
import com.store.mdp.screen.model.OutputNextCouple;
import com.store.mdp.screen.order.ConfirmOrderAct;
import com.store.mdp.screen.order.MyCouponAct;
import com.store.mdp.screen.order.UseCouponAct;
import com.store.mdp.screen.usercenter.MyOrderAct;
import com.store.mdp.sharedata.Constants;
import com.store.mdp.util.GsonUtils;
import com.store.mdp.view.XListView;
import com.store.mdp.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import stubserver.StubServer;

/** Order confirmation (ConfirmOrderAct) with the coupon screens (UseCouponAct, MyCouponAct). */
@RunWith(RobolectricTestRunner.class)
public class ConfirmOrderTest {
    StubServer server;

    @Before
    public void up() {
        server = TestSupport.startServer();
        TestSupport.login();
    }

    /** ConfirmOrderAct as the cart opens it: n of G1001 (99 元) selected. */
    ActivityController<ConfirmOrderAct> open(int n) {
        // Builds a one-line list of n units of G1001 at 99.0 and makes it the cart selection the
        // screen reads.
        Constants.listDatasTemp = GsonUtils.jsonToList("[{colMcdID:'G1001',colName:'示例成犬全价粮 2.5kg',colOldPrice:'129.00',"
                + "colPrice:99.0,colNum:" + n + ",colSmallPic:''}]", new TypeToken<List<OutPutShoppCar>>() {}.getType());
        Constants.colTypeID = "0";
        // The total is passed as a string built from a double, so open(2) sends "198.0" and
        // open(3) sends "297.0".
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderAct.class).putExtra("totalMoney", "" + 99.0 * n);
        return Robolectric.buildActivity(ConfirmOrderAct.class, i).setup();
    }

    /**
     * Returns a deep copy of the newest order, taken under the database lock, so the assertions
     * read a snapshot that later server writes cannot change.
     */
    JsonObject lastOrder() {
        synchronized (server.db()) {
            JsonArray l = server.db().getAsJsonArray("orders");
            return l.get(l.size() - 1).getAsJsonObject().deepCopy();
        }
    }

    /**
     * Reads a coupon's colUsed flag, which the tests expect to be "1" once an order has spent that
     * coupon.
     */
    String used(String coupon) {
        return record(server, "coupons", "colCoupleID", coupon).get("colUsed").getAsString();
    }

    @Test
    public void placeOrderWithTheFirstAddressThenPay() throws Exception {
        synchronized (server.db()) {
            server.db().getAsJsonArray("addresses").add(GsonUtils.jsonToClass("{colID:'7',colName:'李四',colPhone:'13900000001',"
                    + "colProvince:'浙江省',colCity:'衢州市',colArea:'柯城区',colAddress:'示例路9号',colFirst:'1'}", JsonObject.class));
            server.db().getAsJsonArray("cart").add(GsonUtils.jsonToClass("{colMcdID:'G1001',colNum:2}", JsonObject.class));
            JsonArray coupons = new JsonArray();   // first a coupon of Q01's value whose minimum the order misses
            coupons.add(GsonUtils.jsonToClass("{colCoupleID:'Q05',colName:'满500减10',colBgDate:'2026-01-01',"
                    + "colEdDate:'2030-12-31',colAmout:10.0,colMinAmout:500.0,colUsed:'0'}", JsonObject.class));
            // Q05 goes first and the seed coupons follow, so seeing Q01 chosen shows the screen
            // skipped a coupon whose 500 minimum the 198 order misses, rather than taking the
            // first one.
            coupons.addAll(server.db().getAsJsonArray("coupons"));
            server.db().add("coupons", coupons);
        }
        ConfirmOrderAct a = open(2).get();
        View iceBox = a.findViewById(R.id.checkSong);
        TestSupport.waitFor(() -> text(a, R.id.tv_address).equals("浙江省衢州市柯城区示例路9号")
                && text(a, R.id.tv_actual_money).equals("应付款：196.0元") && iceBox.getVisibility() == View.VISIBLE);
        assertEquals("商家优惠券：10.0", text(a, R.id.txtTicket));   // the best coupon below 198: Q01
        // Postage applies here: 198 less the 10 coupon is 188, which is under the 199 threshold,
        // and 188 + 8 = 196 is the amount due checked above.
        assertEquals("8.0元(满199元包邮)", text(a, R.id.tv_postage));
        // The default delivery day is tomorrow in yyyy-MM-dd, computed here the same way so the
        // test does not depend on the day it runs.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        String date = new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime());
        assertEquals(date, text(a, R.id.txtTimeStr));

        // Ticking the box is stored on the order as colIceBox "1", and the remark goes into
        // colDesc.
        iceBox.performClick();
        ((TextView) a.findViewById(R.id.edtMarker)).setText("请放门卫");
        a.findViewById(R.id.btn_confirm_order).performClick();
        // Confirming is asynchronous. The screen finishes once the order is accepted, and the
        // payment screen is then started with Constants.payorder holding the new order.
        TestSupport.waitFor(a::isFinishing);
        assertEquals(WXPayEntryActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        JsonObject o = lastOrder();
        assertEquals(o.get("colOrderID").getAsString(), Constants.payorder.getColOrderID());
        assertEquals("196.00", o.get("colTotal").getAsString());
        assertEquals("10.00", o.get("colCoupAmount").getAsString());
        assertEquals(date, o.get("colDeliveryDate").getAsString());
        assertEquals("请放门卫", o.get("colDesc").getAsString());
        assertEquals("1", o.get("colIceBox").getAsString());
        assertEquals("1", used("Q01"));
        // Placing the order empties the server cart line seeded above.
        assertEquals(0, server.db().getAsJsonArray("cart").size());
    }

    @Test
    public void chosenAddressDateAndCouponReachTheOrder() throws Exception {
        // The effect shows at the end of the test, where MyOrderAct is started in place of
        // WXPayEntryActivity.
        server.db().getAsJsonObject("dealer").addProperty("colIsOwn", "1");   // a self-run shop: no payment screen
        ActivityController<ConfirmOrderAct> c = open(3);
        ConfirmOrderAct a = c.get();
        // Three units total 297, so the automatic coupon is the 30 one, and with no saved address
        // the placeholder text is shown.
        TestSupport.waitFor(() -> text(a, R.id.tv_address).equals("请点击此处添加收货地址")
                && text(a, R.id.txtTicket).equals("商家优惠券：30.0"));
        a.findViewById(R.id.btn_confirm_order).performClick();
        // Confirming without an address stops at a toast and places nothing.
        assertEquals("请完善收货地址信息", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.linear_address_container).performClick();
        TestSupport.chooseAddress(a);
        assertEquals("浙江省杭州市西湖区示例街1号", text(a, R.id.tv_address));

        a.findViewById(R.id.llySendTime).performClick();
        // Idling the main looper lets the click post the date dialog before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Unlike the default date, the picked date is written without zero padding, so month 3 and
        // day 7 give "-3-7".
        String date = day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DAY_OF_MONTH);
        assertEquals(date, text(a, R.id.txtTimeStr));

        // UseCouponAct lists the usable coupons; the user takes Q01 instead of the automatic Q02
        a.findViewById(R.id.llyUseCoupon).performClick();
        Intent toCoupon = shadowOf(a).getNextStartedActivityForResult().intent;
        // The coupon picker gets the total before any coupon, with two decimals: 297.00.
        assertEquals("297.00", toCoupon.getStringExtra("TotalMoney"));
        UseCouponAct u = Robolectric.buildActivity(UseCouponAct.class, toCoupon).setup().get();
        ListView coupons = u.findViewById(R.id.lstCoupon);
        TestSupport.waitFor(() -> coupons.getAdapter().getCount() == 4);   // header, Q01, Q02, footer
        assertEquals("新人满减券", text(row(coupons, 1), R.id.txtName));
        // Position 1 skips the header row, so this picks Q01, the first real coupon.
        coupons.performItemClick(row(coupons, 1), 1, 1);
        assertTrue(u.isFinishing());
        // The lifecycle is replayed in Android's order: stop, restart, result delivery, then
        // resume. The result therefore lands after onStart has begun its own coupon fetch, and
        // that fetch must not override the user's choice.
        c.pause().stop();
        c.restart();   // back on screen: onStart fetches the coupons again
        shadowOf(a).receiveResult(toCoupon, shadowOf(u).getResultCode(), shadowOf(u).getResultIntent());
        c.resume();
        settle();
        assertEquals("商家优惠券：10.0", text(a, R.id.txtTicket));
        // 297 less Q01's 10 is 287, with no postage because the total stays above 199.
        assertEquals("应付款：287.0元", text(a, R.id.tv_actual_money));
        assertEquals(date, text(a, R.id.txtTimeStr));

        a.findViewById(R.id.btn_confirm_order).performClick();
        TestSupport.waitFor(a::isFinishing);
        assertEquals(MyOrderAct.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        JsonObject o = lastOrder();
        assertEquals("王五", o.get("colName").getAsString());
        assertEquals(date, o.get("colDeliveryDate").getAsString());
        assertEquals("10.00", o.get("colCoupAmount").getAsString());
        // Only the chosen coupon is marked used, and the automatic Q02 stays unused.
        assertEquals("1", used("Q01"));
        assertEquals("0", used("Q02"));
    }

    @Test
    public void couponPickerKeepsToUsableCouponsAfterATabAndAReturn() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), UseCouponAct.class).putExtra("TotalMoney", "297.00");
        ActivityController<UseCouponAct> c = Robolectric.buildActivity(UseCouponAct.class, i).setup();
        UseCouponAct u = c.get();
        ListView coupons = u.findViewById(R.id.lstCoupon);
        TestSupport.waitFor(() -> coupons.getAdapter().getCount() == 4);   // header, Q01, Q02, footer
        // After switching to the used tab and leaving and returning, tab 1 has to list the usable
        // coupons again: header, two coupons and footer.
        u.findViewById(R.id.rlyItem2).performClick();   // the used ones
        c.pause().stop().restart().resume();   // away and back
        settle();
        u.findViewById(R.id.rlyItem1).performClick();
        assertEquals(4, coupons.getAdapter().getCount());
    }

    @Test
    public void couponListsRefreshAgainAfterAFailedRefresh() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), UseCouponAct.class).putExtra("TotalMoney", "297.00");
        // The same check runs on both coupon screens, each with its own activity; the helper
        // replaces the server field when it restarts the server.
        refreshAfterAFailure(Robolectric.buildActivity(UseCouponAct.class, i).setup().get());
        refreshAfterAFailure(Robolectric.buildActivity(MyCouponAct.class).setup().get());
    }

    @Test
    public void couponListsRefreshWithoutCrashing() throws Exception {
        // Twelve extra coupons are added, so the list holds more than twelve entries both before
        // and after refreshAndScroll.
        TestSupport.addRows(server, "coupons", "colCoupleID", "colBgDate", 12);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), UseCouponAct.class).putExtra("TotalMoney", "297.00");
        for (Activity a : new Activity[]{Robolectric.buildActivity(UseCouponAct.class, i).setup().get(),
                Robolectric.buildActivity(MyCouponAct.class).setup().get()}) {
            ListView coupons = a.findViewById(R.id.lstCoupon);
            TestSupport.waitFor(() -> coupons.getAdapter().getCount() > 12);
            // Both screens are cast to XListView.IXListViewListener, so both have to implement it.
            TestSupport.refreshAndScroll((XListView.IXListViewListener) a, coupons);
            TestSupport.waitFor(() -> coupons.getAdapter().getCount() > 12);
        }
    }

    /** Pulls the coupon list while the server is down, then once it is up again: the coupons come. */
    void refreshAfterAFailure(Activity a) throws Exception {
        ListView coupons = a.findViewById(R.id.lstCoupon);
        TestSupport.waitFor(() -> coupons.getAdapter().getCount() == 4);
        // The first pull runs against a stopped server. Only after the restart does the second
        // pull have to show the four rows again, so a failed refresh must not block the next one.
        server.stop();
        pull(coupons);
        TestSupport.answered();
        server = TestSupport.startServer();
        pull(coupons);
        TestSupport.waitFor(() -> coupons.getAdapter().getCount() == 4);
    }

    /** A finger's pull down the list, far enough to refresh it, and the 200 ms the screen waits then. */
    static void pull(ListView l) {
        l.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        l.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 400, 0));
        l.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 400, 0));
        // idleFor advances the main looper's clock by 200 ms, which runs whatever the screen
        // posted for that delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void myCouponsByTab() throws Exception {
        MyCouponAct a = Robolectric.buildActivity(MyCouponAct.class).setup().get();
        ListView l = a.findViewById(R.id.lstCoupon);
        // The four rows are header, two coupons and footer, and row 2 is the second coupon: 30 off
        // from a 200 minimum.
        TestSupport.waitFor(() -> l.getAdapter().getCount() == 4);
        assertEquals("满200减30", text(row(l, 2), R.id.txtName));
        assertEquals("30.0元", text(row(l, 2), R.id.txtAmount));
        assertEquals("满200.0元可用", text(row(l, 2), R.id.txtMin));

        a.findViewById(R.id.rlyItem2).performClick();
        // Tab 2 and tab 3 each hold one coupon, so each shows header + one + footer = 3 rows.
        TestSupport.waitFor(() -> l.getAdapter().getCount() == 3);
        assertEquals("满50减5", text(row(l, 1), R.id.txtName));
        a.findViewById(R.id.rlyItem3).performClick();
        TestSupport.waitFor(() -> text(row(l, 1), R.id.txtName).equals("上半年专享券"));
        assertEquals(3, l.getAdapter().getCount());

        l.performItemClick(row(l, 1), 1, 1);
        // Tapping a coupon on this screen sets result code 10012, with the item under "coupon" —
        // here Q04 from the third tab.
        assertEquals(10012, shadowOf(a).getResultCode());
        OutputNextCouple.OutputCoupleItem c =
                (OutputNextCouple.OutputCoupleItem) shadowOf(a).getResultIntent().getSerializableExtra("coupon");
        assertEquals("Q04", c.getColCoupleID());
    }
}
