/*
 * Exercises the training screens end to end against the stub server: the list of the user's
 * sign-ups, paying a sign-up from the account balance or passing it to WeChat, the older
 * single-screen sign-up, the attendee registration form, and the area query built from three
 * pickers. Each test starts a fresh server, logs in and resets Constants.formPage, then seeds or
 * changes records through setDb, drives the screens and finally reads server.db() to check what
 * the app wrote. Dialogs are driven by polling dialogText() until the expected message shows and
 * pressing its positive button with ok(). Activities started by a screen are taken from its shadow
 * and built by hand, as the system would.
 */
package com.store.mdp.training;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.store.mdp.R;
import com.store.mdp.TestSupport;
import com.store.mdp.model.Training;
import com.store.mdp.screen.training.ChooseCityAct;
import com.store.mdp.screen.training.ChooseProvinceAct;
import com.store.mdp.screen.training.ChooseQuAct;
import com.store.mdp.screen.training.QuyuQuryAct;
import com.store.mdp.screen.training.TrainingAct;
import com.store.mdp.screen.training.TrainingBaobeiActivity;
import com.store.mdp.screen.training.TrainingStatusAct;
import com.store.mdp.screen.usercenter.MySignUpMxAct;
import com.store.mdp.sharedata.Constants;
import com.store.mdp.wxapi.WXPayEntryActivity;
import com.store.mdp.wxapi.WXPayEntryActivity1;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Set;

import stubserver.StubServer;

/** Training sign-ups and payment, attendee registration, area query (issue 8). */
@RunWith(RobolectricTestRunner.class)
public class TrainingTest {
    /**
     * Replaced with a fresh server before each test; later lookups read from this server's data.
     */
    StubServer server;

    @Before
    public void up() {
        server = TestSupport.startServer();
        TestSupport.login();
        // Constants.formPage is static and outlives a test in the same process, so each test sets
        // it back to 0 before any list is loaded.
        Constants.formPage = 0;
    }

    /**
     * Returns the live record, not a copy, so it shows writes the app makes after the lookup;
     * gives null when no record of that list has the id. Matching compares the id as a string, so
     * "102" finds a numeric 102 too.
     */
    JsonObject db(String list, String id) {
        synchronized (server.db()) {
            for (JsonElement e : server.db().getAsJsonArray(list)) {
                if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
            }
        }
        return null;
    }

    Training training(String id) {
        // Maps the stored record onto the app's Training model so it can go into an intent extra;
        // Gson gives null for a missing record.
        return new Gson().fromJson(db("trainings", id), Training.class);
    }

    void setDb(String obj, String key, Object value) {
        synchronized (server.db()) {
            // The value is stored as its string form, so setDb("account", "balance", 100) stores
            // "100".
            server.db().getAsJsonObject(obj).addProperty(key, value.toString());
        }
    }

    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Gives the empty string when no dialog exists or the latest one is closed, so waitFor
        // conditions on it stay false instead of failing on null.
        return d == null || !d.isShowing() ? "" : ((TextView) d.findViewById(R.id.alert_message)).getText().toString();
    }

    static void ok() {
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();
    }

    static <T extends Activity> T start(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    static Intent withTraining(Class<?> c, Training t) {
        return new Intent(RuntimeEnvironment.getApplication(), c).putExtra("training", t);
    }

    static int signUps(ListView l) {
        // The sign-up list wraps its adapter to add header or footer views; counting the wrapped
        // adapter counts sign-ups only.
        return ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void mySignUpsWhoseLoadFailedComeOnRefresh() throws Exception {
        // Stopping the server first makes the list's first load fail; a new server is then started
        // and a pull-to-refresh must bring in both seed sign-ups.
        server.stop();
        final MySignUpMxAct list = start(MySignUpMxAct.class, new Intent());
        final ListView lst = (ListView) list.findViewById(R.id.lst_tx_hist);
        TestSupport.answered();
        TestSupport.startServer();
        list.onRefresh();
        TestSupport.waitFor(() -> signUps(lst) == 2);
    }

    @Test
    public void mySignUpsRefreshWithoutCrashing() throws Exception {
        // Eight rows added to the two seed sign-ups give the ten the list must reach; after
        // refresh and scroll the count must still be ten, with nothing doubled.
        TestSupport.addRows(server, "trainingAttends", "id", "signUpDateStr", 8);
        final MySignUpMxAct list = start(MySignUpMxAct.class, new Intent());
        final ListView lst = (ListView) list.findViewById(R.id.lst_tx_hist);
        TestSupport.waitFor(() -> signUps(lst) == 10);
        TestSupport.refreshAndScroll(list, lst);
        TestSupport.waitFor(() -> signUps(lst) == 10);
    }

    @Test
    public void mySignUpsPayAnUnpaidOneFromBalance() throws Exception {
        // The profile's description is changed after the sign-up was made; the assertion on
        // secondAttendName shows payment copies it onto the sign-up.
        setDb("profile", "description", "李四"); // a second attendee reported after the sign-up
        final MySignUpMxAct list = start(MySignUpMxAct.class, new Intent());
        final ListView lst = (ListView) list.findViewById(R.id.lst_tx_hist);
        TestSupport.waitFor(() -> lst.getAdapter().getCount() >= 3);
        View row = lst.getAdapter().getView(1, null, lst); // newest first: 102, unpaid
        assertEquals("宠物营养师培训", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("未支付", ((TextView) row.findViewById(R.id.status)).getText().toString());
        row.findViewById(R.id.btnSubmit).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(WXPayEntryActivity1.class.getName(), next.getComponent().getClassName());

        final WXPayEntryActivity1 pay = start(WXPayEntryActivity1.class, next);
        final CheckBox first = (CheckBox) pay.findViewById(R.id.firstCheck);
        // The first attendee box becomes checked only after the attendee data arrives, so waiting
        // on it avoids clicking too early.
        TestSupport.waitFor(first::isChecked);
        assertEquals("立即支付", ((TextView) pay.findViewById(R.id.btnSubmit)).getText().toString());
        ((CheckBox) pay.findViewById(R.id.secondCheck)).setChecked(true);
        pay.findViewById(R.id.btnSubmit).performClick();
        // Paying with enough balance shows a confirmation first, then a success dialog whose
        // confirmation finishes the screen.
        TestSupport.waitFor(() -> dialogText().startsWith("您账户有足够余额"));
        ok();
        TestSupport.waitFor(() -> dialogText().equals("支付成功"));
        ok();
        assertTrue(pay.isFinishing());
        assertTrue(db("trainingAttends", "102").get("paid").getAsBoolean());
        assertEquals("李四", db("trainingAttends", "102").get("secondAttendName").getAsString());
        assertEquals("1040.0", server.db().getAsJsonObject("account").get("balance").getAsString());
    }

    @Test
    public void newSignUpWithoutEnoughBalanceGoesToWeChat() throws Exception {
        // A balance of 100 is too low for training 3, so the pay screen must announce WeChat
        // payment instead.
        setDb("account", "balance", 100);
        final WXPayEntryActivity1 pay = start(WXPayEntryActivity1.class, withTraining(WXPayEntryActivity1.class, training("3")));
        assertEquals("新品推介会", ((TextView) pay.findViewById(R.id.txtName)).getText().toString());
        final TextView firstTxt = (TextView) pay.findViewById(R.id.firstTxt);
        TestSupport.waitFor(() -> firstTxt.getText().toString().contains("张三"));
        ((CheckBox) pay.findViewById(R.id.firstCheck)).setChecked(true);
        pay.findViewById(R.id.btnSubmit).performClick();
        TestSupport.waitFor(() -> dialogText().equals("账户余额不足，将使用微信支付"));
        ok();
        TestSupport.waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent wx = shadowOf(pay).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), wx.getComponent().getClassName());
        // The WeChat screen is asked to return error code -2.
        assertEquals(-2, wx.getIntExtra("mdp.wxstub.resp_errcode", 0)); // the stand-in never pays
        JsonObject signUp = null;
        // Finds the sign-up for training 3; if several match, the last one wins. It must exist
        // unpaid, with the first attendee recorded.
        for (JsonElement e : server.db().getAsJsonArray("trainingAttends")) {
            if (e.getAsJsonObject().get("trainingId").getAsString().equals("3")) signUp = e.getAsJsonObject();
        }
        assertFalse(signUp.get("paid").getAsBoolean());
        assertEquals("张三", signUp.get("attendName").getAsString());
    }

    @Test
    public void olderSignUpScreenPaysFromBalance() throws Exception {
        // Uses the seed balance, which covers training 3, so the older screen pays from the
        // account and the balance drops.
        TrainingAct act = start(TrainingAct.class, withTraining(TrainingAct.class, training("3")));
        act.findViewById(R.id.btnSubmit).performClick();
        TestSupport.waitFor(() -> dialogText().startsWith("您账户有足够余额"));
        ok();
        TestSupport.waitFor(() -> "报名成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2700.0", server.db().getAsJsonObject("account").get("balance").getAsString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void weChatRegistrationLetsTheOlderScreenPay() throws Exception {
        // Forget the app ids other tests registered in this process, as a fresh WeChat would.
        Field f = WXAPIFactory.class.getDeclaredField("registered");
        // WXAPIFactory keeps registered app ids in a static set, so clearing it and sending
        // WeChat's refresh broadcast makes the app register again within this process.
        f.setAccessible(true);
        ((Set<String>) f.get(null)).clear();
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        setDb("account", "balance", 100);
        final TrainingAct act = start(TrainingAct.class, withTraining(TrainingAct.class, training("3")));
        act.findViewById(R.id.btnSubmit).performClick();
        TestSupport.waitFor(() -> dialogText().equals("账户余额不足，将使用微信支付"));
        ok();
        TestSupport.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        assertEquals(WXPayEntryActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        // After handing over to WeChat the older screen must also tell the user to finish paying
        // there.
        assertEquals("请在微信中完成支付", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void trainingStatusShowsTheTraining() {
        // The status screen shows training 1's name, start date and a price with two decimals, and
        // the back button closes it.
        TrainingStatusAct act = start(TrainingStatusAct.class, withTraining(TrainingStatusAct.class, training("1")));
        assertEquals("门店经营实战班", ((TextView) act.findViewById(R.id.txtName)).getText().toString());
        assertEquals("2030-03-10", ((TextView) act.findViewById(R.id.startTimeTxt)).getText().toString());
        assertEquals("1280.00", ((TextView) act.findViewById(R.id.priceTxt)).getText().toString());
        act.findViewById(R.id.imgBack).performClick();
        assertTrue(act.isFinishing());
    }

    @Test
    public void noAttendeeLeadsToRegistration() throws Exception {
        // An empty ID card in the profile means no attendee is on file, so the pay screen warns on
        // opening and again on submit, then opens the registration form.
        setDb("profile", "identityCard", "");
        WXPayEntryActivity1 pay = start(WXPayEntryActivity1.class, withTraining(WXPayEntryActivity1.class, training("1")));
        TestSupport.waitFor(() -> dialogText().equals("请先到个人中心完成参会人员信息报备！"));
        ok();
        pay.findViewById(R.id.btnSubmit).performClick();
        TestSupport.waitFor(() -> dialogText().equals("请先到个人中心完成参会人员信息报备！"));
        ok();
        Intent next = shadowOf(pay).getNextStartedActivity();
        assertEquals(TrainingBaobeiActivity.class.getName(), next.getComponent().getClassName());

        final TrainingBaobeiActivity form = start(TrainingBaobeiActivity.class, next);
        TestSupport.waitFor(() -> ((TextView) form.findViewById(R.id.edtUserName)).getText().toString().equals("张三"));
        ((TextView) form.findViewById(R.id.edtUserCard)).setText("330802199001011231"); // wrong check digit
        form.findViewById(R.id.btnSubmit).performClick();
        // Checked without waiting: ID validation runs on the click itself, before any request.
        assertEquals("请输入正确的身份证号！", dialogText());
        ok();
        ((TextView) form.findViewById(R.id.edtUserCard)).setText("330802199001011232");
        ((TextView) form.findViewById(R.id.edtUserName2)).setText("李四");
        ((TextView) form.findViewById(R.id.edtUserPhoen2)).setText("13900000001");
        ((TextView) form.findViewById(R.id.edtUserCard2)).setText("330802199202020012");
        form.findViewById(R.id.btnSubmit).performClick();
        // Also shown at once, a confirmation before sending; its positive button starts the
        // request whose success dialog follows.
        assertEquals("仅限会员报备，联系人一但填写将不能更改", dialogText());
        ok();
        TestSupport.waitFor(() -> dialogText().equals("报备成功"));
        ok();
        assertTrue(form.isFinishing());
        JsonObject p = server.db().getAsJsonObject("profile");
        // A saved registration sets applyFlag to "1" and stores the valid ID card and the second
        // attendee's name in the profile.
        assertEquals("1", p.get("applyFlag").getAsString());
        assertEquals("330802199001011232", p.get("identityCard").getAsString());
        assertEquals("李四", p.get("description").getAsString());
    }

    /** Opens the picker the row starts, taps its item at position and hands the result back. */
    static void pick(QuyuQuryAct q, int rowId, Class<? extends Activity> picker, int position) throws Exception {
        q.findViewById(rowId).performClick();
        Intent i = shadowOf(q).getNextStartedActivity();
        assertEquals(picker.getName(), i.getComponent().getClassName());
        Activity p = start(picker, i);
        final ListView l = (ListView) p.findViewById(R.id.lst_list);
        // Waits until the picker's list has an item at position, since it loads from the server.
        TestSupport.waitFor(() -> l.getAdapter().getCount() > position);
        // A null view is accepted because the picker's handling uses only the position; the picker
        // must then finish with its result set.
        l.performItemClick(null, position, 0);
        assertTrue(p.isFinishing());
        // Hands the picker's result code and intent back to the query screen as onActivityResult
        // would.
        shadowOf(q).receiveResult(i, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
    }

    @Test
    public void areaQueryListsTheDistrictsAgents() throws Exception {
        final QuyuQuryAct q = start(QuyuQuryAct.class, new Intent());
        pick(q, R.id.rlyProvince, ChooseProvinceAct.class, 1); // 浙江省
        pick(q, R.id.rlyCity, ChooseCityAct.class, 1);         // 衢州市
        pick(q, R.id.rlyQu, ChooseQuAct.class, 0);             // 柯城区
        assertEquals("柯城区", ((TextView) q.findViewById(R.id.txtQu)).getText().toString());
        q.findViewById(R.id.btnSubmit).performClick();
        final TextView info = (TextView) q.findViewById(R.id.searchInfo);
        // The info text is filled only when the query answer arrives, so non-empty means answered.
        TestSupport.waitFor(() -> info.getText().length() > 0);
        assertEquals("该区域已有代理商", info.getText().toString());
        ListView l = (ListView) q.findViewById(R.id.lst_list);
        // The district query must return exactly one agent row.
        assertEquals(1, l.getAdapter().getCount());
        View row = l.getAdapter().getView(0, null, l);
        assertEquals("荷花街道", ((TextView) row.findViewById(R.id.zhen)).getText().toString());
        assertEquals("区县代理", ((TextView) row.findViewById(R.id.jibie)).getText().toString());
    }

    @Test
    public void aNewCityOrProvinceDropsWhatWasChosenBelowIt() throws Exception {
        final QuyuQuryAct q = start(QuyuQuryAct.class, new Intent());
        final TextView info = (TextView) q.findViewById(R.id.searchInfo);
        final ListView l = (ListView) q.findViewById(R.id.lst_list);
        pick(q, R.id.rlyProvince, ChooseProvinceAct.class, 1); // 浙江省
        pick(q, R.id.rlyCity, ChooseCityAct.class, 1);         // 衢州市
        pick(q, R.id.rlyQu, ChooseQuAct.class, 0);             // 柯城区
        // Choosing a city again must clear the district chosen under the old city, so the next
        // query runs at city level and returns a city-level agent.
        pick(q, R.id.rlyCity, ChooseCityAct.class, 0);         // 杭州市
        assertEquals("", ((TextView) q.findViewById(R.id.txtQu)).getText().toString());
        q.findViewById(R.id.btnSubmit).performClick();
        TestSupport.waitFor(() -> info.getText().length() > 0);
        assertEquals("该区域已有代理商", info.getText().toString());
        assertEquals("市级代理", ((TextView) l.getAdapter().getView(0, null, l).findViewById(R.id.jibie)).getText().toString());

        pick(q, R.id.rlyProvince, ChooseProvinceAct.class, 2); // 广东省
        // A new province must clear the city, and the district row must then refuse with a toast
        // instead of opening its picker.
        assertEquals("", ((TextView) q.findViewById(R.id.txtCity)).getText().toString());
        q.findViewById(R.id.rlyQu).performClick();
        assertEquals("请选择城市！", ShadowToast.getTextOfLatestToast());
        // Clearing the info text first makes the wait below see this query's answer, not the
        // previous one.
        info.setText("");
        q.findViewById(R.id.btnSubmit).performClick();
        TestSupport.waitFor(() -> info.getText().length() > 0);
        assertEquals("该区域已有代理商", info.getText().toString());
        // With only a province chosen the answer lists a province-level agent.
        assertEquals("省级代理", ((TextView) l.getAdapter().getView(0, null, l).findViewById(R.id.jibie)).getText().toString());
    }
}
