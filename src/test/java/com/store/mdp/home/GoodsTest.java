/*
 * Checks the goods grids of a category screen and of a search screen, and the product page,
 * against a stub server that each test starts fresh and logs into. Loading is driven the way a
 * user would drive it: paging and refreshing go through the pull listener of the srcView widget,
 * and the sort filters through the popup that a tab opens. Rows are counted and named through the
 * grid's adapter, and the test waits until the expected rows have arrived.
 */
package com.store.mdp.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.genen.pulltorefresh.library.PullToRefreshBase;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.store.mdp.R;
import com.store.mdp.TestSupport;
import com.store.mdp.screen.main.GoodsDetialAct;
import com.store.mdp.screen.main.GouAct;
import com.store.mdp.screen.main.SearchAct;
import com.store.mdp.screen.model.OutputHomePage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import stubserver.StubServer;

/** The goods lists of a category (GouAct) and of a search (SearchAct), and the product page. */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest {
    StubServer server;

    @Before
    public void up() {
        server = TestSupport.startServer();
        TestSupport.login();
    }

    /**
     * Counts adapter items, so rows that are not laid out are counted too.
     */
    private static int count(Activity a) {
        return ((GridView) a.findViewById(R.id.lstGoods)).getAdapter().getCount();
    }

    /**
     * Builds the row view afresh with no view to reuse, so it reflects the adapter's current data.
     */
    private static String name(Activity a, int row) {
        GridView grid = (GridView) a.findViewById(R.id.lstGoods);
        return ((TextView) grid.getAdapter().getView(row, null, grid).findViewById(R.id.tv_name)).getText().toString();
    }

    /** The user pulls the screen's srcView down (refresh) or up (next page). */
    @SuppressWarnings("unchecked")
    static void pull(View screen, boolean up) throws Exception {
        // The listener is a private field of PullToRefreshBase, so it is read by reflection; the
        // cast below works only when the screen set a two-way listener.
        Field f = PullToRefreshBase.class.getDeclaredField("listener");
        f.setAccessible(true);
        PullToRefreshBase v = (PullToRefreshBase) screen.findViewById(R.id.srcView);
        PullToRefreshBase.OnRefreshListener2 l = (PullToRefreshBase.OnRefreshListener2) f.get(v);
        // Calls the listener directly, with no gesture, so no pull animation or scroll position is
        // needed.
        if (up) l.onPullUpToRefresh(v); else l.onPullDownToRefresh(v);
    }

    private static void choose(Activity a, int tab, int entry) {
        // The tab opens a popup list; the chosen entry is clicked in the newest popup window.
        a.findViewById(tab).performClick();
        ((ListView) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list))
                .performItemClick(null, entry, entry);
    }

    @Test
    public void aCategoryPagesByTimeAndAFilterStartsOver() throws Exception {
        JsonArray goods = server.db().getAsJsonArray("goods");
        JsonObject dog = goods.get(0).getAsJsonObject();
        // Adds 21 dog-food copies priced 10.00 to 30.00, each with its own creation time, so the
        // category has 23 goods.
        for (int n = 10; n < 31; n++) {
            JsonObject g = dog.deepCopy();
            g.addProperty("colMcdID", "G20" + n);
            g.addProperty("colPrice", n + ".00");
            g.addProperty("colCrtTime", "2026-09-" + n + " 08:00:00");
            goods.add(g);
        }
        Intent open = new Intent(Robolectric.buildActivity(Activity.class).get(), GouAct.class)
                .putExtra("type", "狗狗主粮").putExtra("cateId", "C01");
        Activity a = Robolectric.buildActivity(GouAct.class, open).setup().get();
        assertEquals("狗狗主粮", ((TextView) a.findViewById(R.id.bar_title_txt)).getText().toString());
        // The first page holds 20 goods, the next pull adds the last 3, and a third pull finds
        // none and says there are no more.
        TestSupport.waitFor(() -> count(a) == 20);
        pull(a.getWindow().getDecorView(), true);
        TestSupport.waitFor(() -> count(a) == 23);
        pull(a.getWindow().getDecorView(), true);
        TestSupport.waitFor(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));

        // Entry 0 sorts by price from high to low; the list starts over at one page, led by a good
        // dearer than every copy.
        choose(a, R.id.llyPriceItem, 0); // 从高到底
        TestSupport.waitFor(() -> count(a) == 20 && name(a, 0).equals("成犬粮"));
        // A pull down reloads the first page only, so the count goes back to 20 and not to 23.
        pull(a.getWindow().getDecorView(), false);
        TestSupport.waitFor(() -> count(a) == 20);
    }

    @Test
    public void aNewSearchReplacesTheOldResults() throws Exception {
        Activity a = Robolectric.buildActivity(SearchAct.class).setup().get();
        ((TextView) a.findViewById(R.id.edtSearch)).setText("猫");
        a.findViewById(R.id.btnSearch).performClick();
        TestSupport.waitFor(() -> count(a) == 3);
        ((TextView) a.findViewById(R.id.edtSearch)).setText("犬");
        // The second search must replace the three cat results with exactly the two dog foods, in
        // this order.
        a.findViewById(R.id.btnSearch).performClick();
        TestSupport.waitFor(() -> count(a) == 2 && name(a, 0).equals("幼犬粮") && name(a, 1).equals("成犬粮"));
    }

    @Test
    public void theProductPageShowsTheServersDetail() throws Exception {
        // The server's description differs from the item passed in, so the page must fetch it.
        server.db().getAsJsonArray("goods").get(0).getAsJsonObject().addProperty("colDesc", "新配方");
        OutputHomePage.OutputMcdItem item = new OutputHomePage().new OutputMcdItem();
        item.colMcdID = "G1001";
        item.colName = "示例成犬全价粮 2.5kg";
        item.colPrice = "99.00";
        Intent open = new Intent(Robolectric.buildActivity(Activity.class).get(), GoodsDetialAct.class)
                .putExtra("store", item);
        Activity a = Robolectric.buildActivity(GoodsDetialAct.class, open).setup().get();
        // The price comes from the passed item at once, before the server answers; the description
        // only after.
        assertEquals("￥99.00", ((TextView) a.findViewById(R.id.tv_price)).getText().toString());
        TestSupport.waitFor(() -> ((TextView) a.findViewById(R.id.tv_desc)).getText().toString().equals("新配方"));
        assertEquals("规格：2.5kg/袋", ((TextView) a.findViewById(R.id.tv_guige)).getText().toString());
    }
}
