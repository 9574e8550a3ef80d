package com.store.mdp.usercenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.store.mdp.R;
import com.store.mdp.TestSupport;
import com.store.mdp.screen.usercenter.DataAct;
import com.store.mdp.screen.usercenter.DataDetialAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The materials centre: the groups of material/list (DataAct) and a group's files, downloaded to open or share (DataDetialAct). */
@RunWith(RobolectricTestRunner.class)
public class MaterialsTest {

    @Before
    public void up() {
        TestSupport.startServer();
        TestSupport.login();
    }

    private static ListAdapter rows(Activity a) {
        return ((HeaderViewListAdapter) ((ListView) a.findViewById(R.id.lst_tx_hist)).getAdapter()).getWrappedAdapter();
    }

    @Test
    public void aGroupOpensWithItsFiles() throws Exception {
        Activity a = Robolectric.buildActivity(DataAct.class).setup().get();
        TestSupport.waitFor(() -> rows(a).getCount() == 2);
        shadowOf((ListView) a.findViewById(R.id.lst_tx_hist)).performItemClick(2);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(DataDetialAct.class.getName(), open.getComponent().getClassName());
        assertEquals("宣传资料", open.getStringExtra("title"));

        Activity d = Robolectric.buildActivity(DataDetialAct.class, open).setup().get();
        assertEquals(2, rows(d).getCount());
    }

    @Test
    public void aFileIsDownloadedThenOpenedAndShared() throws Exception {
        Activity a = Robolectric.buildActivity(DataAct.class).setup().get();
        TestSupport.waitFor(() -> rows(a).getCount() == 2);
        shadowOf((ListView) a.findViewById(R.id.lst_tx_hist)).performItemClick(1);
        Activity d = Robolectric.buildActivity(DataDetialAct.class, shadowOf(a).getNextStartedActivity()).setup().get();
        View row = rows(d).getView(0, null, (ListView) d.findViewById(R.id.lst_tx_hist));

        row.findViewById(R.id.view).performClick();
        TestSupport.waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
        Intent view = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("price-list.txt", view.getData().getLastPathSegment());
        File file = new File(Environment.getExternalStorageDirectory(), "genen/price-list.txt");
        assertEquals(new String(Files.readAllBytes(new File("stubs/server/stubserver/files/price-list.txt").toPath()), StandardCharsets.UTF_8),
                new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        row.findViewById(R.id.share).performClick();
        Intent share = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
    }
}
