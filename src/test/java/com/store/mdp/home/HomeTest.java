/*
 * Checks the home tab (MainFragment) against a stub server that each test starts fresh and logs
 * into, with the fragment placed in a plain FragmentActivity so no other tab is involved. Setup
 * waits until the 8 home goods are shown, then tests tap goods, categories, banners, search and
 * messages and read the intents that the host was asked to start. Other tests reload the page
 * after changing the server data, filter the grid through the category and price popups, and add
 * goods to the cart through the quantity popup. GoodsTest.pull stands in for the user's pull on
 * the srcView widget.
 */
package com.store.mdp.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.store.mdp.R;
import com.store.mdp.TestSupport;
import com.store.mdp.h5.HuiLifeHelpAct;
import com.store.mdp.screen.main.GoodsDetialAct;
import com.store.mdp.screen.main.GouAct;
import com.store.mdp.screen.main.MainFragment;
import com.store.mdp.screen.main.SearchAct;
import com.store.mdp.screen.model.OutputHomePage;
import com.store.mdp.screen.usercenter.MyOnlineMsgAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

/** The home tab (MainFragment), hosted in a plain FragmentActivity. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    StubServer server;
    /**
     * Holds the fragment; started intents are read from this activity.
     */
    FragmentActivity host;
    /**
     * The home goods grid, looked up once in setup and kept for each test.
     */
    GridView goods;

    @Before
    public void up() throws Exception {
        server = TestSupport.startServer();
        TestSupport.login();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment at once, so its views exist for findViewById on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MainFragment()).commitNow();
        goods = (GridView) host.findViewById(R.id.lstGoods);
        // The home page shows 8 goods once loaded; every test starts from that state.
        TestSupport.waitFor(() -> goods.getAdapter().getCount() == 8);
    }

    /**
     * Takes and removes the oldest intent not yet read, so successive calls see successive taps.
     */
    private Intent next() {
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void homeShowsTheShopAndOpensItsScreens() throws Exception {
        GridView cats = (GridView) host.findViewById(R.id.gridView);
        assertEquals(4, cats.getAdapter().getCount());
        assertEquals(3, ((RecyclerView) host.findViewById(R.id.horizontal_pl)).getAdapter().getItemCount());

        // The first good is G1008, which is passed on as the serializable extra "store".
        goods.performItemClick(null, 0, 0);
        Intent i = next();
        assertEquals(GoodsDetialAct.class.getName(), i.getComponent().getClassName());
        assertEquals("G1008", ((OutputHomePage.OutputMcdItem) i.getSerializableExtra("store")).colMcdID);

        // Category 1 opens the category screen with its name and id C02; the dog-food entry
        // further down sends C01.
        cats.performItemClick(null, 1, 1);
        i = next();
        assertEquals(GouAct.class.getName(), i.getComponent().getClassName());
        assertEquals("猫咪主粮", i.getStringExtra("type"));
        assertEquals("C02", i.getStringExtra("cateId"));

        host.findViewById(R.id.llyGou).performClick();
        assertEquals("C01", next().getStringExtra("cateId"));

        // The banner's first child is its pager; its first page is the first banner.
        ViewGroup pager = (ViewGroup) ((ViewGroup) host.findViewById(R.id.banner)).getChildAt(0);
        pager.getChildAt(0).performClick();
        i = next();
        assertEquals(HuiLifeHelpAct.class.getName(), i.getComponent().getClassName());
        assertEquals("魔登派", i.getStringExtra("h_title"));
        // The banner link is the server's base address plus the banner page path.
        assertEquals(server.base() + "/page/banner1.html", i.getStringExtra("h_url"));

        host.findViewById(R.id.relSearch).performClick();
        assertEquals(SearchAct.class.getName(), next().getComponent().getClassName());
        host.findViewById(R.id.imgMsg).performClick();
        assertEquals(MyOnlineMsgAct.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void aReloadWithoutBannersKeepsTheShownOnesTappable() throws Exception {
        // Lets time pass before the reload, so the banner and the first load settle.
        TestSupport.runFor(500);
        // Removes index 1 before index 0 so the second removal still hits the first banner.
        server.db().getAsJsonArray("banners").remove(1);
        server.db().getAsJsonArray("banners").remove(0);
        server.db().getAsJsonArray("goods").remove(0);
        // A pull down reloads the home page: one good fewer gives 7.
        GoodsTest.pull(host.getWindow().getDecorView(), false);
        TestSupport.waitFor(() -> goods.getAdapter().getCount() == 7);
        ViewGroup pager = (ViewGroup) ((ViewGroup) host.findViewById(R.id.banner)).getChildAt(0);
        // With no banners in the reload, the banner shown before keeps its link.
        pager.getChildAt(0).performClick();
        assertEquals(server.base() + "/page/banner1.html", next().getStringExtra("h_url"));
    }

    @Test
    public void aFilterReplacesTheGoods() throws Exception {
        host.findViewById(R.id.llygouItem).performClick();
        PopupWindow popup = shadowOf(host.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.list);
        // Category entry 1 narrows the grid to the 2 cat goods.
        list.performItemClick(null, 1, 1); // 猫咪主粮
        TestSupport.waitFor(() -> goods.getAdapter().getCount() == 2);
        View row = goods.getAdapter().getView(0, null, goods);
        assertEquals("猫罐头", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());

        // No goods in the chosen category: the grid empties (a tap can no longer hit a stale row).
        server.db().getAsJsonArray("goods").remove(3);
        // Removes index 3 before index 2 so that both cat goods go, as the first removal does not
        // shift the second.
        server.db().getAsJsonArray("goods").remove(2);
        host.findViewById(R.id.llyPriceItem).performClick();
        list = (ListView) shadowOf(host.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list);
        list.performItemClick(null, 0, 0);
        TestSupport.waitFor(() -> goods.getAdapter().getCount() == 0);
        // The reload shows the 6 goods that are left, with no filter.
        GoodsTest.pull(host.getWindow().getDecorView(), false); // a refresh brings the home goods back
        TestSupport.waitFor(() -> goods.getAdapter().getCount() == 6);
    }

    @Test
    public void goodsAreAddedToTheCartWithTheChosenQuantity() throws Exception {
        // Each grid row has its own add-to-cart button, which opens a quantity popup.
        goods.getAdapter().getView(0, null, goods).findViewById(R.id.joinCar).performClick();
        View popup = shadowOf(host.getApplication()).getLatestPopupWindow().getContentView();
        ((TextView) popup.findViewById(R.id.edtNum)).setText("99999999999");   // too large: the last number stays
        assertEquals("1", ((TextView) popup.findViewById(R.id.edtNum)).getText().toString());
        // Plus raises the kept 1 to 2, so G1008 goes into the cart with quantity 2.
        popup.findViewById(R.id.imgNumJia).performClick();
        popup.findViewById(R.id.txtSubmit).performClick();
        TestSupport.waitFor(() -> "成功加入购物车，尽快去购物车结算哦".equals(ShadowToast.getTextOfLatestToast()));

        // the promotions row, a moment later: a typed quantity counts
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        RecyclerView promos = (RecyclerView) host.findViewById(R.id.horizontal_pl);
        // Builds and binds the first promotion row directly, so its button can be clicked without
        // laying out the row.
        RecyclerView.ViewHolder row = promos.getAdapter().createViewHolder(promos, 0);
        promos.getAdapter().bindViewHolder(row, 0);
        row.itemView.findViewById(R.id.joinCar).performClick();
        popup = shadowOf(host.getApplication()).getLatestPopupWindow().getContentView();
        ((TextView) popup.findViewById(R.id.edtNum)).setText("99999999999");
        assertEquals("1", ((TextView) popup.findViewById(R.id.edtNum)).getText().toString());
        ((TextView) popup.findViewById(R.id.edtNum)).setText("5");
        popup.findViewById(R.id.txtSubmit).performClick();
        // The cart then holds both lines, in the order they were added.
        TestSupport.waitFor(() -> server.db().getAsJsonArray("cart").size() == 2);
        assertEquals("[{\"colMcdID\":\"G1008\",\"colNum\":2},{\"colMcdID\":\"G1002\",\"colNum\":5}]",
                server.db().getAsJsonArray("cart").toString());
    }
}
