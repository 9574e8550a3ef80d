/*
 * Opens WXPayEntryActivity for the seeded unpaid order D1004 by setting Constants.payorder before
 * setup, then drives each payment choice and reads the order's phase and the recorded payments
 * back from the stub server. WeChat answers reach the screen through ActivityController.newIntent,
 * and a paid answer leads to OrderFeedbackAct, whose finish button returns to the order list.
 */
package com.store.mdp.orders;

import static com.store.mdp.orders.Shop.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.store.mdp.R;
import com.store.mdp.TestSupport;
import com.store.mdp.screen.model.OutputOrderList;
import com.store.mdp.screen.order.OrderFeedbackAct;
import com.store.mdp.screen.usercenter.MyOrderAct;
import com.store.mdp.sharedata.Constants;
import com.store.mdp.util.GsonUtils;
import com.store.mdp.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Paying an order (WXPayEntryActivity) and the payment result (OrderFeedbackAct). */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    StubServer server;
    ActivityController<WXPayEntryActivity> c;
    WXPayEntryActivity a;

    /** The payment screen for the seed's unpaid order D1004 (77 元), as ConfirmOrderAct opens it. */
    @Before
    public void up() {
        server = TestSupport.startServer();
        TestSupport.login();
        // The order is set before setup because the screen's total and goods list come from it, as
        // payOnDelivery asserts.
        Constants.payorder = GsonUtils.jsonToClass(record(server, "orders", "colOrderID", "D1004").toString(),
                OutputOrderList.OutputOrder.class);
        c = Robolectric.buildActivity(WXPayEntryActivity.class).setup();
        a = c.get();
    }

    /**
     * Returns the colPhase of D1004: paying on delivery moves it to "A", and the WeChat attempt
     * leaves it at "T".
     */
    String phase() {
        return record(server, "orders", "colOrderID", "D1004").get("colPhase").getAsString();
    }

    @Test
    public void payOnDelivery() throws Exception {
        assertEquals("77.00元", text(a, R.id.txtTotalMoney));
        assertEquals(1, ((ListView) a.findViewById(R.id.lstGoods)).getAdapter().getCount());
        a.findViewById(R.id.btnSubmit).performClick();
        // Submitting with no payment way chosen opens an alert and sends nothing.
        assertEquals("请选择支付方式", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.alert_message));

        // checkboxYe is the pay-on-delivery choice; submitting then moves the order on and opens
        // the order list.
        a.findViewById(R.id.checkboxYe).performClick();
        a.findViewById(R.id.btnSubmit).performClick();
        TestSupport.waitFor(() -> "提交成功，我们会尽快安排给您发货".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(MyOrderAct.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("A", phase());
    }

    @Test
    public void alipayAndWechatAnswerUnpaidUntilWechatPays() throws Exception {
        a.findViewById(R.id.checkboxaliPay).performClick();
        a.findViewById(R.id.btnSubmit).performClick();
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("", ShadowToast.getTextOfLatestToast());   // the stand-in's unpaid answer: no result text
        assertNull(shadowOf(a).getNextStartedActivity());
        // Each attempt is appended to the server's payments array in order, so index 0 is this
        // alipay try and index 1 is the WeChat one below.
        assertEquals("alipay", server.db().getAsJsonArray("payments").get(0).getAsJsonObject().get("way").getAsString());

        a.findViewById(R.id.checkboxWx).performClick();
        a.findViewById(R.id.btnSubmit).performClick();
        // Peeking leaves the started intent queued, so the next line can take it and feed it back
        // to the screen.
        TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        c.newIntent(shadowOf(a).getNextStartedActivity());   // WeChat relaunches this screen with its answer
        assertEquals("用户取消", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.alert_message));
        assertEquals("wxpay", server.db().getAsJsonArray("payments").get(1).getAsJsonObject().get("way").getAsString());
        // The cancelled WeChat answer leaves the order at "T" and shows an alert instead of the
        // feedback screen.
        assertEquals("T", phase());

        // a paid answer, as WeChat would send it
        c.newIntent(new Intent().putExtra("mdp.wxstub.resp_type", 5).putExtra("mdp.wxstub.resp_errcode", 0));
        // The answer with resp_type 5 and errcode 0 sends the screen on to OrderFeedbackAct.
        Intent feedback = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderFeedbackAct.class.getName(), feedback.getComponent().getClassName());
        OrderFeedbackAct f = Robolectric.buildActivity(OrderFeedbackAct.class, feedback).setup().get();
        assertEquals("完成", text(f, R.id.img_right));
        laterClick();
        f.findViewById(R.id.img_right).performClick();
        // The finish button opens MyOrderAct and closes the feedback screen.
        assertEquals(MyOrderAct.class.getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());
        assertTrue(f.isFinishing());
    }
}
