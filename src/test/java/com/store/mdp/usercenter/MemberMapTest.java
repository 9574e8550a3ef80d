/*
 * A test for the member map screen. After login it waits for the agent list from the stub server
 * and checks that the first agent is 张三. It then taps that agent and expects the info text to name
 * the nearest area and its distance from that area's centre.
 */
package com.store.mdp.usercenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.store.mdp.R;
import com.store.mdp.TestSupport;
import com.store.mdp.screen.training.MarkerClickActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The member map MineFragment opens: the agents of geo/index, and a tapped one's nearest area from raw/quzhoumap. */
@RunWith(RobolectricTestRunner.class)
public class MemberMapTest {

    @Before
    public void up() {
        TestSupport.startServer();
        TestSupport.login();
    }

    @Test
    public void aTappedMarkerShowsItsNearestArea() throws Exception {
        MarkerClickActivity a = Robolectric.buildActivity(MarkerClickActivity.class).setup().get();
        ListView markers = (ListView) a.findViewById(R.id.lst_markers);
        // The adapter is still null while the agent load runs, so a non-null adapter means the
        // list is ready.
        TestSupport.waitFor(() -> markers.getAdapter() != null);
        assertEquals("张三", markers.getAdapter().getItem(0));
        shadowOf(markers).performItemClick(0);
        assertEquals("张三\n最近区域：柯城区（距中心3.8公里）",
                ((TextView) a.findViewById(R.id.txtInfo)).getText().toString());
    }
}
