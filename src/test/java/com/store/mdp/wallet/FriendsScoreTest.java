/*
 * Drives the contacts, direct-subordinate, score and exchange-order screens in Robolectric against
 * a StubServer that is started and logged into before each test. Each test builds an activity,
 * waits through loaded until its list holds the expected number of data rows, and then checks
 * titles, row texts or the next started Intent. The paging tests stop and restart the server, add
 * rows with TestSupport.addRows, or fire scroll events through WalletTest.scrolledToEnd. They
 * count loading dialogs through WalletTest.requests to check three things: pages are asked for
 * once, a failed page is asked for again, and nothing is asked for past the last page.
 */
package com.store.mdp.wallet;

import static com.store.mdp.wallet.WalletTest.requests;
import static com.store.mdp.wallet.WalletTest.row;
import static com.store.mdp.wallet.WalletTest.rows;
import static com.store.mdp.wallet.WalletTest.scrolledToEnd;
import static com.store.mdp.wallet.WalletTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.store.mdp.R;
import com.store.mdp.TestSupport;
import com.store.mdp.h5.HuiLifeHelpAct;
import com.store.mdp.screen.usercenter.MineFriendsAct;
import com.store.mdp.screen.usercenter.MineLeveFriendsAct;
import com.store.mdp.screen.usercenter.MineLeveJLFriendsAct;
import com.store.mdp.screen.usercenter.MineScoreAct;
import com.store.mdp.screen.usercenter.MyExchangeOrderAct;
import com.store.mdp.sharedata.SharedPre;
import com.store.mdp.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Contacts, direct subordinates, score and score exchanges against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FriendsScoreTest {
    /**
     * Set in up. Later restarts in this class call TestSupport.startServer without storing the
     * result, so this field keeps the first server.
     */
    StubServer server;

    @Before
    public void up() {
        // The server is started before login, so each test begins signed in against a running
        // server.
        server = TestSupport.startServer();
        TestSupport.login();
    }

    /**
     * Waits until rows(l) equals count and returns the list. count leaves out header and footer
     * views, so for an XListView a count of 3 means positions 1 to 3 hold data.
     */
    static ListView loaded(Activity a, int listId, int count) throws Exception {
        final ListView l = (ListView) a.findViewById(listId);
        TestSupport.waitFor(() -> rows(l) == count);
        return l;
    }

    @Test
    public void contactsListTheMembers() throws Exception {
        Activity a = Robolectric.buildActivity(MineFriendsAct.class).setup().get();
        ListView l = loaded(a, R.id.lst_tx_hist, 3);
        assertEquals("我的人脉", text(a, R.id.bar_title_txt));
        assertEquals("李四  13900000001", row(l, 1, R.id.name));
    }

    @Test
    public void directListsShowTheAgentsOfADistrictAgent() throws Exception {
        // Agent type "2" is stored before either screen is built, and the rows expected below are
        // the ones for that type.
        SharedPre.saveUserInfo(RuntimeEnvironment.getApplication(), SharedPre.ShareKey.agentType, "2");
        Activity a = Robolectric.buildActivity(MineLeveFriendsAct.class).setup().get();
        ListView l = loaded(a, R.id.lst_tx_hist, 2);
        assertEquals("地总", text(a, R.id.bar_title_txt));
        assertEquals("孙七  13700000001", row(l, 1, R.id.name));
        // MineLeveJLFriendsAct is checked under the same stored type; its position 2 is the second
        // of its two rows.
        Activity jl = Robolectric.buildActivity(MineLeveJLFriendsAct.class).setup().get();
        assertEquals("周八  13700000002", row(loaded(jl, R.id.lst_tx_hist, 2), 2, R.id.name));
    }

    @Test
    public void scoreShowsTotalAndDetailsAndOpensTheHelpPage() throws Exception {
        Activity a = Robolectric.buildActivity(MineScoreAct.class).setup().get();
        ListView l = loaded(a, R.id.lst_list, 5);
        assertEquals("320", text(a, R.id.txt_consume_tal_money));
        assertEquals("-50", row(l, 1, R.id.score));
        // The right bar text opens HuiLifeHelpAct, with the score help page passed in the extra
        // h_url.
        a.findViewById(R.id.bar_txt_right).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(HuiLifeHelpAct.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("h_url").endsWith("/html/aboutScore.html"));
    }

    @Test
    public void exchangeOrdersListAndAShippedOneOpensTracking() throws Exception {
        Activity a = Robolectric.buildActivity(MyExchangeOrderAct.class).setup().get();
        ListView l = loaded(a, R.id.lst_tx_hist, 2);
        assertEquals("宠物饭碗", row(l, 1, R.id.title));
        // Position 2 is the second order. Its viewwuliu view must be visible, and clicking it
        // opens HuiLifeHelpAct with that order's tracking number at the end of h_url.
        View shipped = l.getAdapter().getView(2, null, l).findViewById(R.id.viewwuliu);
        assertEquals(View.VISIBLE, shipped.getVisibility());
        shipped.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(HuiLifeHelpAct.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("h_url").endsWith("postid=SF0000000001"));
    }

    @Test
    public void listsWhoseLoadFailedComeOnRefresh() throws Exception {
        SharedPre.saveUserInfo(RuntimeEnvironment.getApplication(), SharedPre.ShareKey.agentType, "2");
        // With the server stopped before the four activities are built, each first load fails, so
        // their rows can only arrive through the onRefresh calls below.
        server.stop();
        Activity friends = Robolectric.buildActivity(MineFriendsAct.class).setup().get();
        Activity direct = Robolectric.buildActivity(MineLeveFriendsAct.class).setup().get();
        Activity managers = Robolectric.buildActivity(MineLeveJLFriendsAct.class).setup().get();
        Activity exchanges = Robolectric.buildActivity(MyExchangeOrderAct.class).setup().get();
        TestSupport.answered();
        TestSupport.startServer();
        // Each activity is cast to XListView.IXListViewListener; one that did not implement it
        // would fail here with a ClassCastException.
        for (Activity a : new Activity[]{friends, direct, managers, exchanges}) {
            ((XListView.IXListViewListener) a).onRefresh();
        }
        loaded(friends, R.id.lst_tx_hist, 3);
        loaded(direct, R.id.lst_tx_hist, 2);
        loaded(managers, R.id.lst_tx_hist, 2);
        loaded(exchanges, R.id.lst_tx_hist, 2);
    }

    @Test
    public void aNextPageThatFailedIsAskedForAgain() throws Exception {
        // Ten extra rows over the two seeded ones make 12, so the first page shows 10 and a second
        // page of 2 remains.
        TestSupport.addRows(server, "exchanges", "id", "exchangeDateTime", 10);
        MyExchangeOrderAct a = Robolectric.buildActivity(MyExchangeOrderAct.class).setup().get();
        loaded(a, R.id.lst_tx_hist, 10);
        server.stop();
        // This onLoadMore fails with the server down. The restarted server gets the same ten rows,
        // and the second call must still fetch page 2 and reach 12, so the failed page was not
        // counted as loaded.
        a.onLoadMore();
        TestSupport.answered();
        TestSupport.addRows(TestSupport.startServer(), "exchanges", "id", "exchangeDateTime", 10);
        a.onLoadMore();
        loaded(a, R.id.lst_tx_hist, 12);
    }

    @Test
    public void scrollPagingStopsAfterTheLastPage() throws Exception {
        Activity managers = Robolectric.buildActivity(MineLeveJLFriendsAct.class).setup().get();
        ListView l = loaded(managers, R.id.lst_tx_hist, 2);
        // Scrolling to the end of a two-row list must add no dialog; the single counted request is
        // the first load.
        scrolledToEnd(l);
        TestSupport.runFor(300);
        assertEquals(1, requests()); // a short list has no second page

        TestSupport.addRows(server, "exchanges", "id", "exchangeDateTime", 10);
        Activity exchanges = Robolectric.buildActivity(MyExchangeOrderAct.class).setup().get();
        ListView e = loaded(exchanges, R.id.lst_tx_hist, 10);
        // With 12 exchanges, one scroll loads the 2-row page 2. Because that page came back short,
        // the later scroll must add no dialog.
        scrolledToEnd(e);
        loaded(exchanges, R.id.lst_tx_hist, 12);
        int sent = requests();
        scrolledToEnd(e);
        TestSupport.runFor(300);
        assertEquals(sent, requests());
    }

    @Test
    public void scoreScrollPagingAsksForOnePageAtATime() throws Exception {
        // 20 extra records plus the 5 seeded make 25, which is pages of 10, 10 and 5.
        TestSupport.addRows(server, "scoreRecords", "id", "createDateStr", 20);
        Activity a = Robolectric.buildActivity(MineScoreAct.class).setup().get();
        ListView l = loaded(a, R.id.lst_list, 10);
        scrolledToEnd(l);
        scrolledToEnd(l); // before page 2 is in
        loaded(a, R.id.lst_list, 20);
        TestSupport.runFor(300);
        // The list holds exactly 20 after page 2, so the second scroll, fired while page 2 was in
        // flight, did not also fetch page 3.
        assertEquals(20, rows(l));
        assertEquals("2025-01-06 10:00:00", row(l, 20, R.id.time));
        // A third scroll brings the last 5; since that page is short, the scroll after it must
        // send nothing.
        scrolledToEnd(l);
        loaded(a, R.id.lst_list, 25);
        int sent = requests();
        scrolledToEnd(l);
        TestSupport.runFor(300);
        assertEquals(sent, requests());
    }
}
