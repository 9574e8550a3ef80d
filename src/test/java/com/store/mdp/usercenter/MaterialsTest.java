/*
 * Robolectric tests for the materials screens, run against a stub server. The tests cover the
 * group list, opening a group's file list, downloading a file to view or share it, re-fetching a
 * download that broke off, and asking again for a page that failed to load. Each test starts with
 * a fresh stub server and a login. A test then builds DataAct, waits for the asynchronous group
 * load, clicks a row to get the started intent, and builds DataDetialAct from that intent.
 * Downloaded files are expected under genen/ in external storage.
 */
package com.store.mdp.usercenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.store.mdp.R;
import com.store.mdp.TestSupport;
import com.store.mdp.screen.usercenter.DataAct;
import com.store.mdp.screen.usercenter.DataDetialAct;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.StubServer;

/** The materials centre: the groups of material/list (DataAct) and a group's files, downloaded to open or share (DataDetialAct). */
@RunWith(RobolectricTestRunner.class)
public class MaterialsTest {

    /**
     * The current stub server. aFailedLoadMoreAsksForTheSamePageAgain replaces it after a restart,
     * so later reads of its data go to the live instance.
     */
    StubServer server;

    @Before
    public void up() {
        // Runs before every test, so no test sees groups, files or server state left over from
        // another.
        server = TestSupport.startServer();
        TestSupport.login();
    }

    /**
     * The list carries header views, so its adapter is a HeaderViewListAdapter. Unwrapping it
     * gives only the data rows: counts exclude headers, and index 0 is the first data row.
     * ListView click positions still count the header, which is why clicks start at 1.
     */
    private static ListAdapter rows(Activity a) {
        return ((HeaderViewListAdapter) ((ListView) a.findViewById(R.id.lst_tx_hist)).getAdapter()).getWrappedAdapter();
    }

    @Test
    public void aGroupOpensWithItsFiles() throws Exception {
        Activity a = Robolectric.buildActivity(DataAct.class).setup().get();
        // Groups load asynchronously, so the test polls until both seeded groups are in the
        // adapter.
        TestSupport.waitFor(() -> rows(a).getCount() == 2);
        // Position 2 is the second group, because position 0 is the header.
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
        // getView with a null convertView inflates a new row for the first file. Clicks on that
        // row's buttons drive the activity's handlers as a real tap would.
        View row = rows(d).getView(0, null, (ListView) d.findViewById(R.id.lst_tx_hist));

        row.findViewById(R.id.view).performClick();
        // The download runs off the main thread, so the test waits for the view intent. peek
        // leaves the intent queued, so getNextStartedActivity on the next line still returns it.
        TestSupport.waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
        Intent view = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Comparing the saved file's text with the stub's source file proves the whole body was
        // written, not just that the file exists.
        File file = new File(Environment.getExternalStorageDirectory(), "genen/price-list.txt");
        assertEquals(file.getPath(), view.getData().getPath());
        assertEquals(new String(Files.readAllBytes(new File("stubs/server/stubserver/files/price-list.txt").toPath()), StandardCharsets.UTF_8),
                new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        // The file is already on disk from the view tap, so sharing starts at once with no wait.
        // The started intent is a chooser whose EXTRA_INTENT holds the ACTION_SEND intent.
        row.findViewById(R.id.share).performClick();
        Intent share = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(file.getPath(), ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    /** The file rows of the group at the given list position (from 1). */
    private static DataDetialAct group(int position) throws Exception {
        // Same steps as the tests above: wait for both groups, click, and build the detail screen
        // from the intent that was started.
        Activity a = Robolectric.buildActivity(DataAct.class).setup().get();
        TestSupport.waitFor(() -> rows(a).getCount() == 2);
        shadowOf((ListView) a.findViewById(R.id.lst_tx_hist)).performItemClick(position);
        return Robolectric.buildActivity(DataDetialAct.class, shadowOf(a).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aFileSharedBeforeItIsDownloadedGoesOutWithItsType() throws Exception {
        // The first file of group 2 is poster.png, which no earlier tap has downloaded. Share must
        // therefore fetch it before the chooser starts, hence the wait below.
        DataDetialAct d = group(2);
        View row = rows(d).getView(0, null, (ListView) d.findViewById(R.id.lst_tx_hist));
        row.findViewById(R.id.share).performClick();
        TestSupport.waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
        Intent share = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        File file = new File(Environment.getExternalStorageDirectory(), "genen/poster.png");
        // The share carries the file's MIME type, image/png here, not a generic type.
        assertEquals("image/png", share.getType());
        assertEquals(file.getPath(), ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        // The download done for the share is reused: the view intent is started with no wait, on
        // the same path.
        row.findViewById(R.id.view).performClick();
        assertEquals(file.getPath(), shadowOf(d).getNextStartedActivity().getData().getPath());
    }

    @Test
    public void aDownloadCutOffMidwayIsFetchedAgainOnTheNextTap() throws Exception {
        DataDetialAct d = group(1);
        View row = rows(d).getView(0, null, (ListView) d.findViewById(R.id.lst_tx_hist));
        // Port 0 lets the OS pick a free port. In this HttpServer, a response length of 0 means a
        // chunked body of unknown length. The handler writes only part of the text, then throws,
        // so the connection drops midway through the body.
        HttpServer cut = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cut.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write("价目".getBytes(StandardCharsets.UTF_8));
            ex.getResponseBody().flush();
            throw new IOException("connection lost");
        });
        cut.start();
        // The app's API base is redirected through the mdp.api property. The old value is saved so
        // that finally can restore it for the retry tap and for later tests.
        String api = System.getProperty("mdp.api");
        System.setProperty("mdp.api", "http://127.0.0.1:" + cut.getAddress().getPort());
        try {
            row.findViewById(R.id.view).performClick();
            // The ProgressDialog closing marks the end of the failed download attempt.
            TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                    && !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            System.setProperty("mdp.api", api);
            cut.stop(0);
        }

        // With the stub server back, a second tap must fetch the file in full. If the partial file
        // from the cut response were taken as complete, the text comparison below would fail.
        row.findViewById(R.id.view).performClick();
        TestSupport.waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
        File file = new File(shadowOf(d).getNextStartedActivity().getData().getPath());
        assertEquals(new String(Files.readAllBytes(new File("stubs/server/stubserver/files/price-list.txt").toPath()), StandardCharsets.UTF_8),
                new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aFailedLoadMoreAsksForTheSamePageAgain() throws Exception {
        // The seed's two groups plus ten added make twelve. The first page shows ten, so load-more
        // has two left to fetch.
        addGroups(server);
        DataAct a = Robolectric.buildActivity(DataAct.class).setup().get();
        TestSupport.waitFor(() -> rows(a).getCount() == 10);
        // With the server stopped, this load-more fails. runFor lets the failed request finish
        // before the server comes back.
        server.stop();
        a.onLoadMore();
        TestSupport.runFor(500);
        // The restarted server is a new instance, so its groups are added again and the field is
        // updated.
        server = TestSupport.startServer();
        addGroups(server);
        a.onLoadMore();
        // Reaching 12 shows that page two was requested again. Had the failure advanced the page
        // counter, this call would ask for page three, which is empty, and the count would stay at
        // 10.
        TestSupport.waitFor(() -> rows(a).getCount() == 12);
    }

    /** Ten more groups after the seed's two: a full first page and two more. */
    private static void addGroups(StubServer server) {
        // Locks the data object while adding groups, so the server does not read the array while
        // it is being changed.
        synchronized (server.db()) {
            JsonArray list = server.db().getAsJsonArray("materials");
            for (int n = 3; n <= 12; n++) {
                // Each new group is a deep copy of the first seed group, so it has the same fields
                // and changes nothing shared. It gets a fresh id (3 to 12, after the seed's 1 and
                // 2) and a distinct title.
                JsonObject g = list.get(0).getAsJsonObject().deepCopy();
                g.addProperty("id", String.valueOf(n));
                g.addProperty("title", "资料" + n);
                list.add(g);
            }
        }
    }
}
