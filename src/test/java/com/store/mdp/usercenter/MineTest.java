/*
 * Robolectric tests for the mine tab, hosted in a plain FragmentActivity, and for the password
 * change screen. They check four things: the dealer's data is shown and stored in SharedPre, each
 * row starts its activity with the expected extras, the dial and logout confirm dialogs work, and
 * a password change updates the stub server's account and clears the token. showMine must run
 * before open, which advances the main looper past a click guard before each tap.
 */
package com.store.mdp.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.store.mdp.R;
import com.store.mdp.TestSupport;
import com.store.mdp.screen.order.MyCouponAct;
import com.store.mdp.screen.order.shouhou.MyShouhouOrderAct;
import com.store.mdp.screen.order.shouhou.ShouHouAct;
import com.store.mdp.screen.training.MarkerClickActivity;
import com.store.mdp.screen.usercenter.MineFragment;
import com.store.mdp.screen.usercenter.MineLoginAct;
import com.store.mdp.screen.usercenter.MineUpdatePassAct;
import com.store.mdp.screen.usercenter.MyAddressAct;
import com.store.mdp.screen.usercenter.MyOnlineMsgAct;
import com.store.mdp.screen.usercenter.MyOrderAct;
import com.store.mdp.screen.usercenter.NewEndSalesAct;
import com.store.mdp.sharedata.SharedPre;
import com.store.mdp.sharedata.SharedPre.ShareKey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

/** The mine tab (MineFragment, hosted plainly) and the password change it opens (MineUpdatePassAct). */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    StubServer server;
    /**
     * Set by showMine. open and the assertions find views and started intents through this
     * activity.
     */
    FragmentActivity host;

    @Before
    public void up() {
        server = TestSupport.startServer();
        TestSupport.login();
    }

    private void showMine() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views can be found as soon as
        // showMine returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MineFragment()).commitNow();
    }

    /** Clicks a row after the double-click guard's half second. */
    private Intent open(int row) {
        // Advancing the clock one second, more than the guard's half second, keeps back-to-back
        // taps in a loop from being dropped as double clicks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.findViewById(row).performClick();
        // getNextStartedActivity takes the intent off the queue, so each call returns the intent
        // for the tap just made.
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void theDealersDataIsShownAndSaved() throws Exception {
        showMine();
        TextView money = (TextView) host.findViewById(R.id.txtMoney);
        // The money text stays empty until the dealer data arrives from the server.
        TestSupport.waitFor(() -> money.getText().length() > 0);
        assertEquals("3000.00", money.getText().toString());
        assertEquals("示例宠物店", SharedPre.getUserInfo(host, ShareKey.userName));
        // The access token saved after loading is the stub's 10001.
        assertEquals("10001", SharedPre.getAccessToken(host, ShareKey.access_token));
    }

    @Test
    public void eachRowOpensItsScreen() {
        showMine();
        // Each entry is a view id, the activity it must start, and the expected order_phase extra,
        // which is null when absent. Three rows share MyOrderAct and differ only by phases "0",
        // "1" and "2".
        Object[][] rows = {{R.id.bar_txt_right, MineUpdatePassAct.class, null}, {R.id.rlyAddEndSalles, NewEndSalesAct.class, null},
                {R.id.rlyOrder, MyOrderAct.class, null}, {R.id.rlyShouhouOrder, MyShouhouOrderAct.class, null},
                {R.id.rlyScore, MyOrderAct.class, "0"}, {R.id.rlyOrderSend, MyOrderAct.class, "1"}, {R.id.rlyFriends, MyOrderAct.class, "2"},
                {R.id.rlyTuiHuo, ShouHouAct.class, null}, {R.id.rlyData, MyCouponAct.class, null}, {R.id.rlyTixian, MyAddressAct.class, null},
                {R.id.rlyHuiyuanMap, MarkerClickActivity.class, null}, {R.id.rlyOnlineLy, MyOnlineMsgAct.class, null}};
        for (Object[] row : rows) {
            Intent next = open((Integer) row[0]);
            assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
            assertEquals(row[2], next.getStringExtra("order_phase"));
        }
        // rlyTixian is tapped again to check its extra type "1", which the table does not cover.
        assertEquals("1", open(R.id.rlyTixian).getStringExtra("type"));
    }

    @Test
    public void customerServiceIsDialled() {
        showMine();
        open(R.id.rlyQycxMx);
        // The row only opens a confirm dialog; the call happens after its positive button is
        // pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();
        Intent dial = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL opens the dialer with the number filled in and places no call.
        assertEquals("tel:400-000-0000", dial.getDataString());
    }

    @Test
    public void logoutClearsTheDataAndOpensTheLogin() {
        showMine();
        open(R.id.rlyVideo);
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();
        assertEquals(MineLoginAct.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // After logout the token reads back as an empty string, not as the old 10001.
        assertEquals("", SharedPre.getAccessToken(host, ShareKey.access_token));
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        assertTrue(host.isFinishing());
    }

    @Test
    public void thePasswordIsChangedThenTheLoginOpens() throws Exception {
        Activity a = Robolectric.buildActivity(MineUpdatePassAct.class).setup().get();
        ((EditText) a.findViewById(R.id.edtOrgPass)).setText("123456");
        ((EditText) a.findViewById(R.id.edtNewPass)).setText("654321");
        ((EditText) a.findViewById(R.id.edtSureNewPass)).setText("654320");
        // The confirmation "654320" differs from the new password "654321", so submitting is
        // refused with a toast, checked without waiting.
        a.findViewById(R.id.btnSubmit).performClick();
        assertEquals("两次密码不一致！", ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.edtSureNewPass)).setText("654321");
        a.findViewById(R.id.btnSubmit).performClick();
        // After a successful change the screen finishes, so the test waits for that before reading
        // the toast and server data.
        TestSupport.waitFor(() -> a.isFinishing());
        assertEquals("密码修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
        // The stub server's account now holds the new password, so the change reached the server
        // and was not only checked locally.
        assertEquals("654321", server.db().getAsJsonObject("account").get("password").getAsString());
        assertEquals(MineLoginAct.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", SharedPre.getAccessToken(a, ShareKey.access_token));
    }
}
