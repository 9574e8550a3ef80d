/*
 * Seeds the stub server's cart with two lines, two of G1001 and one of G1003, attaches the cart
 * fragment to a bare FragmentActivity and waits until both rows are listed. The tests then drive
 * quantity, delete, selection and checkout through the views. Each server change the screen makes
 * is awaited with TestSupport.waitFor rather than assumed to be synchronous, and the server side
 * is read back through serverNum.
 */
package com.store.mdp.orders;

import static com.store.mdp.orders.Shop.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.store.mdp.R;
import com.store.mdp.TestSupport;
import com.store.mdp.screen.order.ConfirmOrderAct;
import com.store.mdp.screen.shopping.ShoppingCarAct;
import com.store.mdp.screen.shopping.ShoppingCarFragment;
import com.store.mdp.sharedata.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The cart tab (ShoppingCarFragment), hosted in a plain FragmentActivity. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {
    StubServer server;
    FragmentActivity host;
    ListView lst;

    @Before
    public void up() throws Exception {
        server = TestSupport.startServer();
        TestSupport.login();
        // Seeding holds the database object's monitor, so it does not interleave with other code
        // that synchronizes on the same object.
        synchronized (server.db()) {
            for (String[] l : new String[][]{{"G1001", "2"}, {"G1003", "1"}}) {
                JsonObject line = new JsonObject();
                line.addProperty("colMcdID", l[0]);
                line.addProperty("colNum", Integer.parseInt(l[1]));
                server.db().getAsJsonArray("cart").add(line);
            }
        }
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views exist for the findViewById
        // call just after it.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ShoppingCarFragment()).commitNow();
        lst = host.findViewById(R.id.lst_tx_hist);
        TestSupport.waitFor(() -> lst.getAdapter().getCount() == 2);
    }

    /**
     * Returns a line's quantity on the server, or 0 when the line is gone, which is how the delete
     * is checked further down.
     */
    int serverNum(String id) {
        JsonObject l = record(server, "cart", "colMcdID", id);
        return l == null ? 0 : l.get("colNum").getAsInt();
    }

    @Test
    public void quantityByButtonsAndPopupThenDelete() throws Exception {
        assertEquals("成犬粮", text(row(lst, 0), R.id.title));
        row(lst, 0).findViewById(R.id.imgNumJia).performClick();
        TestSupport.waitFor(() -> serverNum("G1001") == 3);

        row(lst, 1).findViewById(R.id.edtNum).performClick();
        View pop = shadowOf(host.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) pop.findViewById(R.id.edtNum)).setText("99999999999");
        // An eleven-digit entry is rejected, and the field keeps the row's last quantity, which is
        // 1 for G1003.
        assertEquals("1", text(pop, R.id.edtNum));
        ((EditText) pop.findViewById(R.id.edtNum)).setText("5");
        // From 5 the plus button makes 6, which the submit sends and the server then has to hold.
        pop.findViewById(R.id.imgNumJia).performClick();
        laterClick();
        pop.findViewById(R.id.txtSubmit).performClick();
        TestSupport.waitFor(() -> serverNum("G1003") == 6);
        assertEquals("6", text(row(lst, 1), R.id.edtNum));

        row(lst, 0).findViewById(R.id.deleteMsg).performClick();
        confirmDialog();
        TestSupport.waitFor(() -> lst.getAdapter().getCount() == 1);
        assertEquals(0, serverNum("G1001"));
        assertEquals("成猫粮", text(row(lst, 0), R.id.title));
    }

    @Test
    public void cartScreenPopupKeepsTheLastNumberForOneTooLarge() throws Exception {
        // The same popup on the standalone cart screen: here row 0 holds 2, and that value has to
        // survive an oversized entry.
        ShoppingCarAct a = Robolectric.buildActivity(ShoppingCarAct.class).setup().get();
        ListView l = a.findViewById(R.id.lst_tx_hist);
        TestSupport.waitFor(() -> l.getAdapter().getCount() == 2);
        row(l, 0).findViewById(R.id.edtNum).performClick();
        EditText num = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.edtNum);
        num.setText("99999999999");
        assertEquals("2", num.getText().toString());
    }

    @Test
    public void selectTotalsAndCheckOut() throws Exception {
        // With nothing selected, checkout only shows a toast and starts nothing.
        host.findViewById(R.id.txtSubmit).performClick();
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());

        row(lst, 0).findViewById(R.id.choseIcon).performClick();
        // Selecting row 0 alone totals 2 × 99 = 198. Select-all adds G1003's single unit, giving
        // 293 and 3 pieces, so G1003 is priced at 95.
        assertEquals("合计:198元", text(host, R.id.totalMoney));
        assertEquals("结算(2件)", text(host, R.id.txtSubmit));
        host.findViewById(R.id.choseAll).performClick();
        assertEquals("合计:293元", text(host, R.id.totalMoney));
        assertEquals("结算(3件)", text(host, R.id.txtSubmit));

        host.findViewById(R.id.txtSubmit).performClick();
        laterClick();
        confirmDialog();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(ConfirmOrderAct.class.getName(), next.getComponent().getClassName());
        assertEquals("293.0", next.getStringExtra("totalMoney"));
        // Only the two selected lines are handed to the confirm screen, through the static
        // Constants.listDatasTemp.
        assertEquals(2, Constants.listDatasTemp.size());
    }
}
