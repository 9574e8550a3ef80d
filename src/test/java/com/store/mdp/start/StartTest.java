/*
 * Drives the app's start-up flow under Robolectric against the stub server that up() starts before
 * each test: the splash screen with its version check and delayed hand-off to login, the login
 * form, the main tab screen and its sound, and push messages turned into notifications. Most tests
 * build a screen with an ActivityController, poll with TestSupport.waitFor until a background
 * answer lands, then idle the main looper so delayed posts run. Navigation is checked through
 * shadowOf(activity).getNextStartedActivity(), which consumes the intent it returns, so a second
 * call returning null proves only one screen was opened.
 */
package com.store.mdp.start;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.igexin.sdk.message.GTTransmitMessage;
import com.store.mdp.R;
import com.store.mdp.TestSupport;
import com.store.mdp.base.XiaoGeApp;
import com.store.mdp.screen.broadreceive.IntentService;
import com.store.mdp.screen.broadreceive.PushReceiver;
import com.store.mdp.screen.main.MDPFragment;
import com.store.mdp.screen.main.MainFragment;
import com.store.mdp.screen.main.MainTabActivity;
import com.store.mdp.screen.main.StartActivity;
import com.store.mdp.screen.shopping.ShoppingCarFragment;
import com.store.mdp.screen.usercenter.MineFragment;
import com.store.mdp.screen.usercenter.MineLoginAct;
import com.store.mdp.screen.usercenter.NoticesAct;
import com.store.mdp.sharedata.SharedPre;
import com.store.mdp.util.DBUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.StubServer;

/** The start: splash, login, the four tabs, push. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The Robolectric application, used as the Context for system services, resources and intents.
     */
    Context app = RuntimeEnvironment.getApplication();
    StubServer server;

    @Before
    public void up() {
        // Each test gets a fresh server and its seed data, so edits to server.db() in one test do
        // not leak into the next.
        server = TestSupport.startServer();
    }

    @Test
    public void splashCopiesTheMapDatabaseThenOpensLogin() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Until DBUtil.checkZpyMetaDB reports true the splash has not finished its copy step, and
        // the next line checks that nothing was opened before it did.
        TestSupport.waitFor(() -> DBUtil.checkZpyMetaDB(start));
        assertNull(shadowOf(start).getNextStartedActivity());
        // Two seconds of main-looper time is what these tests give the splash's delayed step
        // before expecting the login screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MineLoginAct.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void aNewerVersionAsksToUpdateAndCancelMovesOn() throws Exception {
        // Edits to the server's JSON go through the same lock as every other read or write of
        // server.db() in these tests.
        synchronized (server.db()) {
            // With the server reporting version 1.1 the start-up check finds a newer version, and
            // the dialog text checked below carries that number.
            server.db().getAsJsonObject("app").addProperty("version", "1.1");
        }
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("检测到新版本:1.1\n您是否要更新？", ((TextView) d.findViewById(R.id.alert_message)).getText().toString());
        // Cancelling the update must dismiss the dialog and let the normal hand-off to login run
        // once the looper is idled.
        d.findViewById(R.id.alert_negative).performClick();
        assertFalse(d.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MineLoginAct.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSecondResumeOpensTheNextScreenOnce() throws Exception {
        ActivityController<StartActivity> c = Robolectric.buildActivity(StartActivity.class).setup();
        TestSupport.waitFor(() -> DBUtil.checkZpyMetaDB(c.get()));
        // The pause/resume pair gives the splash a second onResume; runFor lets any requests it
        // sends be answered before idling.
        c.pause().resume();
        TestSupport.runFor(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MineLoginAct.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity already took the login intent, so null here means the second
        // resume started no second screen.
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    @Test
    public void aCheckAnsweredAfterLeavingOpensNothing() throws Exception {
        CountDownLatch left = new CountDownLatch(1);
        AtomicBoolean answered = new AtomicBoolean();
        // Port 0 lets the system pick a free port; the handler blocks on the latch, so the version
        // check stays unanswered until the screen has been left.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", ex -> {
            try {
                left.await();   // the check answers only once the user has left
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // A 404 with length -1 sends headers and no body; answered is set only after the
            // exchange is closed, so waitFor sees a finished reply.
            ex.sendResponseHeaders(404, -1);
            ex.close();
            answered.set(true);
        });
        slow.start();
        // The app reads its API base from the mdp.api property here, pointing this test's requests
        // at the slow server instead of the stub.
        System.setProperty("mdp.api", "http://127.0.0.1:" + slow.getAddress().getPort());
        try {
            ActivityController<StartActivity> c = Robolectric.buildActivity(StartActivity.class).setup();
            // Pause and stop come before the latch opens, so the reply arrives at a screen the
            // user has already left.
            c.pause().stop();
            left.countDown();
            TestSupport.waitFor(answered::get);
            TestSupport.runFor(300);   // the answer reaches the screen
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertNull(shadowOf(c.get()).getNextStartedActivity());
        } finally {
            // Stops the slow server without delay even when an assertion failed.
            slow.stop(0);
        }
    }

    @Test
    public void backDuringTheSplashOpensNothing() throws Exception {
        ActivityController<StartActivity> c = Robolectric.buildActivity(StartActivity.class).setup();
        TestSupport.waitFor(() -> DBUtil.checkZpyMetaDB(c.get()));
        // Back is pressed once the copy step is done but before the two-second hand-off; the
        // activity must finish and then be destroyed with nothing started later.
        c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    @Test
    public void loginRefusesAWrongPasswordThenOpensTheTabs() throws Exception {
        MineLoginAct login = Robolectric.buildActivity(MineLoginAct.class).setup().get();
        ((TextView) login.findViewById(R.id.edtPhone)).setText("13800000000");
        ((TextView) login.findViewById(R.id.edtPass)).setText("654321");
        // The stub refuses the first password: the test expects an error toast and an access token
        // still equal to the empty string.
        login.findViewById(R.id.btnLogin).performClick();
        TestSupport.waitFor(() -> "手机号或密码错误，请重新输入！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", SharedPre.getAccessToken(login, SharedPre.ShareKey.access_token));

        ((TextView) login.findViewById(R.id.edtPass)).setText("123456");
        login.findViewById(R.id.btnLogin).performClick();
        // With the right password login finishes and the token and shop name the server returned
        // are stored in SharedPre.
        TestSupport.waitFor(login::isFinishing);
        assertEquals(MainTabActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("10001", SharedPre.getAccessToken(login, SharedPre.ShareKey.access_token));
        assertEquals("示例宠物店", SharedPre.getUserInfo(login, SharedPre.ShareKey.userName));
    }

    @Test
    public void eachTabIsShownAndTheFinishBroadcastClosesTheTabs() {
        // The tab screen is built only after TestSupport.login(), as every tab test here does.
        TestSupport.login();
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // cells and shown are parallel arrays: clicking cells[i] must show a fragment of class
        // shown[i]; the loop ends on the home tab, so the colour check after it applies to home.
        int[] cells = {R.id.rlyStore, R.id.rlyShopping, R.id.rlyMine, R.id.rlyHome};
        Class<?>[] shown = {MDPFragment.class, ShoppingCarFragment.class, MineFragment.class, MainFragment.class};
        for (int i = 0; i < cells.length; i++) {
            tabs.findViewById(cells[i]).performClick();
            // Idling lets the fragment transaction the click queued commit before the content
            // container is read.
            shadowOf(Looper.getMainLooper()).idle();
            android.support.v4.app.Fragment f = tabs.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
            assertEquals(shown[i], f.getClass());
            assertTrue(f.isVisible());
        }
        assertEquals(app.getColor(R.color.main_color), ((TextView) tabs.findViewById(R.id.txtHome)).getCurrentTextColor());

        // This broadcast action must make the tab screen finish.
        tabs.sendBroadcast(new Intent("com.genen.finish"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void anIndexExtraOpensThatTabAndStylesTheBar() {
        TestSupport.login();
        // An index extra of 2 selects the shopping-cart tab, whose label then takes the main
        // colour while the home label is set back to the normal colour.
        Intent open = new Intent(app, MainTabActivity.class).putExtra("index", 2);
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShoppingCarFragment.class, tabs.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getClass());
        assertEquals(app.getColor(R.color.main_color), ((TextView) tabs.findViewById(R.id.txtShopping)).getCurrentTextColor());
        assertEquals(app.getColor(R.color.ui_main_tab_txt_normal), ((TextView) tabs.findViewById(R.id.txtHome)).getCurrentTextColor());
    }

    @Test
    public void theTabsPlayTheirSoundAgain() throws Exception {
        TestSupport.login();
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        Uri payload = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.payload);
        // MediaInfo(500, 0) registers the raw payload sound with a 500 ms length and no
        // preparation delay, so playback can complete within the one-second idle below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, payload), new ShadowMediaPlayer.MediaInfo(500, 0));
        tabs.playSound();
        // The player is private, so reflection reads the same MediaPlayer that playSound() uses.
        Field f = MainTabActivity.class.getDeclaredField("player");
        f.setAccessible(true);
        ShadowMediaPlayer player = shadowOf((MediaPlayer) f.get(tabs));
        // EMULATE makes calls made in the wrong state behave as emulated state changes instead of
        // throwing, so a restart after completion is tested as on a device.
        player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as a device does
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, player.getState());
        // After completion a second playSound() must put the same player back into STARTED.
        tabs.playSound();
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
    }

    @Test
    public void aPushBecomesANotificationThatOpensTheNotices() {
        TestSupport.login();
        IntentService service = Robolectric.buildService(IntentService.class).create().get();
        // Two pushes of different types: type 3 is the one whose tap must open the notices list.
        push(service, "{\"type\":\"3\",\"sound\":0,\"id\":\"7\",\"title\":\"新公告\",\"content\":\"周末休息\"}");
        push(service, "{\"type\":\"1\",\"sound\":0,\"id\":\"8\",\"title\":\"新订单\",\"content\":\"D9001\"}");

        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(2, all.size());
        assertEquals("新公告", shadowOf(all.get(0)).getContentTitle());
        assertEquals("周末休息", shadowOf(all.get(0)).getContentText());
        // The latest wake lock must be released once the notifications are posted.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        Intent tap = shadowOf(all.get(0).contentIntent).getSavedIntent();
        assertEquals("3", tap.getStringExtra("type"));

        ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class).setup();
        // Delivering the tap intent to an existing tab screen through onNewIntent must start the
        // notices activity.
        tabs.newIntent(tap);
        assertEquals(NoticesAct.class.getName(), shadowOf(tabs.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPushToTheReceiverKeepsEachTapsTypeAndLetsTheScreenSleep() {
        PushReceiver receiver = new PushReceiver();
        // Action 10001 with a byte payload is what the receiver turns into a notification; two
        // types are sent so each tap intent can be told apart.
        receiver.onReceive(app, new Intent().putExtra("action", 10001).putExtra("payload",
                "{\"type\":\"3\",\"sound\":0,\"id\":\"7\",\"title\":\"新公告\",\"content\":\"周末休息\"}".getBytes()));
        receiver.onReceive(app, new Intent().putExtra("action", 10001).putExtra("payload",
                "{\"type\":\"1\",\"sound\":0,\"id\":\"8\",\"title\":\"新订单\",\"content\":\"D9001\"}".getBytes()));

        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(2, all.size());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals("3", shadowOf(all.get(0).contentIntent).getSavedIntent().getStringExtra("type"));
        // Each notification's pending intent must keep its own type extra, not the one from the
        // later push.
        assertEquals("1", shadowOf(all.get(1).contentIntent).getSavedIntent().getStringExtra("type"));
    }

    @Test
    public void aDeviceWithoutAMobileRadioIsOnlineOnWifi() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null mobile entry stands for a device with no mobile radio; only a connected Wi-Fi
        // network is reported.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(XiaoGeApp.checkNetworkInfo());
    }

    /** A tab that sets its title while its view is made. */
    public static class TitledTab extends MDPFragment {
        @Override
        protected void onProcessContentView(View v) {
            // Sets the title from inside view creation, the moment this test checks is allowed.
            setTitleBarText("标题");
        }

        @Override
        protected void onInitFragment(Bundle savedInstanceState) {
        }
    }

    @Test
    public void aTabMaySetItsTitleWhileItsViewIsMade() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TitledTab tab = new TitledTab();
        // commitNow runs the transaction at once, so the fragment's view exists for the lookup
        // that follows.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        assertEquals("标题", ((TextView) tab.getView().findViewById(R.id.bar_title_txt)).getText().toString());
    }

    /**
     * Only the payload bytes and the package name matter to these tests; the other
     * GTTransmitMessage fields are fixed placeholder strings.
     */
    private void push(IntentService service, String payload) {
        service.onReceiveMessageData(service, new GTTransmitMessage("app", "t", "m", payload.getBytes(), app.getPackageName(), "cid"));
    }
}
