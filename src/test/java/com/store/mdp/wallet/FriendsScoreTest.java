package com.store.mdp.wallet;

import static com.store.mdp.wallet.WalletTest.row;
import static com.store.mdp.wallet.WalletTest.rows;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Contacts, direct subordinates, score and score exchanges against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FriendsScoreTest {

    @Before
    public void up() {
        TestSupport.startServer();
        TestSupport.login();
    }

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
        SharedPre.saveUserInfo(RuntimeEnvironment.getApplication(), SharedPre.ShareKey.agentType, "2");
        Activity a = Robolectric.buildActivity(MineLeveFriendsAct.class).setup().get();
        ListView l = loaded(a, R.id.lst_tx_hist, 2);
        assertEquals("地总", text(a, R.id.bar_title_txt));
        assertEquals("孙七  13700000001", row(l, 1, R.id.name));
        Activity jl = Robolectric.buildActivity(MineLeveJLFriendsAct.class).setup().get();
        assertEquals("周八  13700000002", row(loaded(jl, R.id.lst_tx_hist, 2), 2, R.id.name));
    }

    @Test
    public void scoreShowsTotalAndDetailsAndOpensTheHelpPage() throws Exception {
        Activity a = Robolectric.buildActivity(MineScoreAct.class).setup().get();
        ListView l = loaded(a, R.id.lst_list, 5);
        assertEquals("320", text(a, R.id.txt_consume_tal_money));
        assertEquals("-50", row(l, 1, R.id.score));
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
        View shipped = l.getAdapter().getView(2, null, l).findViewById(R.id.viewwuliu);
        assertEquals(View.VISIBLE, shipped.getVisibility());
        shipped.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(HuiLifeHelpAct.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("h_url").endsWith("postid=SF0000000001"));
    }
}
