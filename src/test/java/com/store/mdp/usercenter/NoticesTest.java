/*
 * Robolectric tests for the notice screens against a stub server seeded with three notices. A
 * delete needs a confirm dialog and must shrink both the list and the server's array. Opening the
 * first row shows its title and two images and marks that notice read on the server. A first load
 * made while the server is down is recovered by onRefresh.
 */
package com.store.mdp.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.store.mdp.R;
import com.store.mdp.TestSupport;
import com.store.mdp.screen.usercenter.NoticeDetialAct;
import com.store.mdp.screen.usercenter.NoticesAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The notices: the list with delete (NoticesAct, NoticesAdt) and a notice's detail, read on opening (NoticeDetialAct). */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {
    StubServer server;

    @Before
    public void up() {
        server = TestSupport.startServer();
        TestSupport.login();
    }

    /**
     * Unwraps the header adapter, so counts and getView indexes cover notices only.
     */
    private static ListAdapter rows(Activity a) {
        return ((HeaderViewListAdapter) ((ListView) a.findViewById(R.id.lst_tx_hist)).getAdapter()).getWrappedAdapter();
    }

    @Test
    public void aNoticeIsDeletedFromTheListAndTheServer() throws Exception {
        Activity a = Robolectric.buildActivity(NoticesAct.class).setup().get();
        TestSupport.waitFor(() -> rows(a).getCount() == 3);
        ListView list = (ListView) a.findViewById(R.id.lst_tx_hist);
        // Row 0 here is the first notice, since the unwrapped adapter leaves the header out. The
        // delete button opens a dialog that must be confirmed.
        rows(a).getView(0, null, list).findViewById(R.id.deleteMsg).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();
        TestSupport.waitFor(() -> rows(a).getCount() == 2);
        // Three seeded minus the deleted one leaves two in the server's array.
        assertEquals(2, server.db().getAsJsonArray("notices").size());
    }

    @Test
    public void aTappedNoticeOpensWithItsImagesAndIsRead() throws Exception {
        Activity a = Robolectric.buildActivity(NoticesAct.class).setup().get();
        TestSupport.waitFor(() -> rows(a).getCount() == 3);
        // Position 1 is the first notice, because the header takes position 0.
        shadowOf((ListView) a.findViewById(R.id.lst_tx_hist)).performItemClick(1);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(NoticeDetialAct.class.getName(), open.getComponent().getClassName());

        Activity d = Robolectric.buildActivity(NoticeDetialAct.class, open).setup().get();
        TextView title = (TextView) d.findViewById(R.id.title);
        TestSupport.waitFor(() -> title.getText().length() > 0);
        assertEquals("双十二活动", title.getText().toString());
        assertEquals(2, ((GridView) d.findViewById(R.id.gidView)).getAdapter().getCount());
        // The first list row matches the third stored notice, at index 2, so the list order
        // differs from the server's storage order.
        JsonObject read = server.db().getAsJsonArray("notices").get(2).getAsJsonObject();
        assertTrue(read.get("readFlag").getAsBoolean());
    }

    @Test
    public void noticesWhoseLoadFailedComeOnRefresh() throws Exception {
        // The server is stopped before the screen is built, so the first load fails and the list
        // stays empty.
        server.stop();
        NoticesAct a = Robolectric.buildActivity(NoticesAct.class).setup().get();
        TestSupport.answered();
        TestSupport.startServer();
        // A refresh after the restart must load all three notices. Without it, the failed first
        // load would leave the list empty.
        a.onRefresh();
        TestSupport.waitFor(() -> rows(a).getCount() == 3);
    }
}
