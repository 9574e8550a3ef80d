package com.store.mdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.store.mdp.screen.model.OutputAddress;
import com.store.mdp.screen.usercenter.MyAddressAct;
import com.store.mdp.sharedata.SharedPre;
import com.store.mdp.util.GsonUtils;
import com.store.mdp.view.XListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/** What the tests share: a fresh server stand-in, the seed dealer's login, and waiting for answers. */
public final class TestSupport {
    private static StubServer server;
    private static int tests;

    /**
     * Starts the server stand-in from its seed on a free port and points the app's URLs at it. The clock moves
     * a day on per test, so the app's double-click guard (a static) never holds back a test's first click.
     */
    public static StubServer startServer() {
        ShadowSystemClock.advanceBy(Duration.ofDays(++tests));
        if (server != null) server.stop();
        server = StubServer.start(0);
        System.setProperty("mdp.api", server.base());
        return server;
    }

    /** Saves what the login screen saves for the seed dealer. */
    public static void login() {
        Context c = RuntimeEnvironment.getApplication();
        SharedPre.saveAccessToken(c, SharedPre.ShareKey.access_token, "10001");
        SharedPre.saveAccessToken(c, SharedPre.ShareKey.uid, "10001");
    }

    /** Runs the main looper for a while, so every request sent so far is answered. */
    public static void runFor(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Answers the address list that a screen opened for a choice (type "2") with one address, as MyAddressAct does. */
    public static void chooseAddress(Activity a) {
        Intent toAddress = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MyAddressAct.class.getName(), toAddress.getComponent().getClassName());
        assertEquals("2", toAddress.getStringExtra("type"));
        OutputAddress ad = GsonUtils.jsonToClass("{colID:'8',colName:'王五',colPhone:'13900000002',colProvince:'浙江省',"
                + "colCity:'杭州市',colArea:'西湖区',colAddress:'示例街1号'}", OutputAddress.class);
        shadowOf(a).receiveResult(toAddress, 10011, new Intent().putExtra("address", ad));
    }

    /**
     * Runs the main looper until the condition holds (the app's requests are answered), or fails after 10 s.
     * A condition that throws (a view not bound yet) counts as not holding; the last such error is rethrown.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        Exception last = null;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.call()) return;
            } catch (Exception e) {
                last = e;
            }
            Thread.sleep(20);
        }
        if (last != null) throw last;
        fail("timed out waiting for the app");
    }

    /** Adds n rows to the server's list under key: copies of its first, each with its own idKey and an older dateKey. */
    public static void addRows(StubServer server, String key, String idKey, String dateKey, int n) {
        synchronized (server.db()) {
            JsonArray a = server.db().getAsJsonArray(key);
            JsonObject first = a.get(0).getAsJsonObject();
            for (int i = 1; i <= n; i++) {
                JsonObject o = first.deepCopy();
                o.addProperty(idKey, "9" + i);
                o.addProperty(dateKey, String.format("2025-01-%02d 10:00:00", i));
                a.add(o);
            }
        }
    }

    /** Waits until every request sent so far (each shows a loading dialog) is answered or has failed. */
    public static void answered() throws Exception {
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    /**
     * Pulls the list l of screen to refresh and, once the refresh has emptied its rows and before the answer comes,
     * scrolls the list down by its height, as a finger does.
     */
    public static void refreshAndScroll(XListView.IXListViewListener screen, ListView l) {
        ListAdapter rows = ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
        screen.onRefresh();
        for (int i = 0; i < 100 && rows.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(0, rows.getCount());
        l.scrollListBy(l.getHeight());
    }

    /** Opens and closes the screen, then sends the receipt broadcast: the closed screen must start nothing. */
    public static void closedScreenTakesNoReceipt(Class<? extends Activity> screen) {
        Activity a = Robolectric.buildActivity(screen).setup().pause().stop().destroy().get();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.mdp.receive.sure.goods"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }
}
