/*
 * Drives the address list and form screens against a server started fresh before each test, with
 * the seed dealer logged in. Helpers read each list row as text, wait until the rows and the list
 * or empty view match, open the form from the Intent the list last started, and read or seed the
 * server's "addresses" array. The tests add two addresses through the form, including one rejected
 * submit, edit an address without picking the region again, and delete one after the confirm
 * dialog. Each result is checked in both the list and the server data.
 */
package com.store.mdp.address;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.store.mdp.R;
import com.store.mdp.TestSupport;
import com.store.mdp.screen.model.OutputAddress;
import com.store.mdp.screen.usercenter.MyAddressAct;
import com.store.mdp.screen.usercenter.NewAddressAct;
import com.store.mdp.view.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Delivery addresses: list and choose, new (wheel popup, field checks), edit, delete (issue 2, item 7). */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {
    /**
     * Created fresh for each test by TestSupport.startServer; its db() is locked here whenever it
     * is read or written.
     */
    StubServer server;
    /**
     * Kept so that backToList and the row helpers can resume and read the same list screen.
     */
    ActivityController<MyAddressAct> list;

    @Before
    public void up() {
        server = TestSupport.startServer();
        TestSupport.login();
    }

    /** Starts the list as MineFragment does (loadNext with {"type","1"}) and waits for the given rows. */
    MyAddressAct openList(String... rows) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MyAddressAct.class).putExtra("type", "1");
        // setup() runs create, start and resume, so the list's first load is already under way
        // when waitRows starts polling.
        list = Robolectric.buildActivity(MyAddressAct.class, i).setup();
        waitRows(rows);
        return list.get();
    }

    /** Back on the list after the form closed: onResume reloads it. */
    void backToList(NewAddressAct form, String... rows) throws Exception {
        // Waiting for isFinishing first means the list is resumed only after the form has closed.
        TestSupport.waitFor(form::isFinishing);
        list.resume();
        waitRows(rows);
    }

    void waitRows(String... rows) throws Exception {
        // Passes only when every row's text equals rows, in order, and the matching view is
        // visible: the empty-state view for no rows, the list otherwise.
        TestSupport.waitFor(() -> rows().equals(List.of(rows))
                && list.get().findViewById(rows.length == 0 ? R.id.tvNoHistory : R.id.lst_tx_hist).getVisibility() == View.VISIBLE);
    }

    ListView lst() {
        return list.get().findViewById(R.id.lst_tx_hist);
    }

    View row(int n) {
        // Builds a fresh row view from the adapter on every call, so each read reflects the
        // current data.
        return lst().getAdapter().getView(n, null, lst());
    }

    /** Each row as "name mobile address". */
    List<String> rows() {
        List<String> out = new ArrayList<>();
        // An adapter that is still null before the first load counts as no rows.
        for (int n = 0; lst().getAdapter() != null && n < lst().getAdapter().getCount(); n++) {
            out.add(text(row(n), R.id.name) + " " + text(row(n), R.id.mobile) + " " + text(row(n), R.id.address));
        }
        return out;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The screen the last tap started, built from the Intent it sent. */
    NewAddressAct next(Activity from) {
        // Pauses the list first, so that the later list.resume() is a real resume that reloads.
        list.pause();
        // Takes the last Intent the list started; the assertion checks that it targets the form.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(NewAddressAct.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(NewAddressAct.class, i).setup().get();
    }

    static void fill(NewAddressAct f, String name, String mobile, String street) {
        ((TextView) f.findViewById(R.id.edtName)).setText(name);
        ((TextView) f.findViewById(R.id.edtMobile)).setText(mobile);
        ((TextView) f.findViewById(R.id.edtAddress)).setText(street);
    }

    /** Opens the wheel popup, turns the three wheels and confirms. */
    static void pick(NewAddressAct f, int province, int city, int district) {
        f.findViewById(R.id.rlyProvince).performClick();
        // The popup is the latest PopupWindow the application recorded; the wheels are set by
        // index rather than by dragging.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) pop.findViewById(R.id.id_province)).setCurrentItem(province);
        ((WheelView) pop.findViewById(R.id.id_city)).setCurrentItem(city);
        ((WheelView) pop.findViewById(R.id.id_district)).setCurrentItem(district);
        pop.findViewById(R.id.btn_confirm).performClick();
    }

    JsonArray db() {
        synchronized (server.db()) {
            // Copies under the lock, so the assertions see a fixed snapshot while the server may
            // still write.
            return server.db().getAsJsonArray("addresses").deepCopy();
        }
    }

    void seed(String json) {
        synchronized (server.db()) {
            // Replaces the whole "addresses" array before the screen opens.
            server.db().add("addresses", JsonParser.parseString(json));
        }
    }

    @Test
    public void addTwoThroughTheFormThenChooseOne() throws Exception {
        MyAddressAct a = openList();

        // isShown requires the right bar button and all of its parents to be visible.
        assertTrue(a.findViewById(R.id.bar_txt_right).isShown());
        a.findViewById(R.id.bar_txt_right).performClick();
        NewAddressAct f = next(a);
        // The name is left empty, so the first submit fails the field check.
        fill(f, "", "13800000001", "示例路1号");
        pick(f, 0, 0, 1);
        assertEquals("浙江省衢州市衢江区", text(f.getWindow().getDecorView(), R.id.txtProvince));
        f.findViewById(R.id.btnSubmit).performClick();
        assertEquals("请输入收件人！", ShadowToast.getTextOfLatestToast());
        // The toast and the still-open form show that the empty name was rejected.
        assertFalse(f.isFinishing());
        ((TextView) f.findViewById(R.id.edtName)).setText("李四");
        f.findViewById(R.id.btnSubmit).performClick();
        // The row text joins province, city, area and street with no separators.
        backToList(f, "李四 13800000001 浙江省衢州市衢江区示例路1号");

        a.findViewById(R.id.bar_txt_right).performClick();
        f = next(a);
        fill(f, "王五", "13800000002", "示例大道2号");
        pick(f, 2, 1, 1);
        f.findViewById(R.id.btnSubmit).performClick();
        backToList(f, "李四 13800000001 浙江省衢州市衢江区示例路1号", "王五 13800000002 广东省深圳市南山区示例大道2号");
        assertEquals(2, db().size());
        // The second server entry holds the city chosen on the wheels.
        assertEquals("深圳市", db().get(1).getAsJsonObject().get("colCity").getAsString());

        // Taps the second row; the result code, the Serializable address extra and the finishing
        // list show that the chosen address is returned.
        lst().performItemClick(row(1), 1, 1);
        assertEquals(10011, shadowOf(a).getResultCode());
        assertEquals("王五", ((OutputAddress) shadowOf(a).getResultIntent().getSerializableExtra("address")).getColName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void editSavesWithoutRepickingTheRegion() throws Exception {
        seed("[{'colID':'1','colName':'李四','colPhone':'13800000001','colProvince':'浙江省','colCity':'衢州市','colArea':'柯城区','colAddress':'示例路1号','colFirst':'1'}]");
        MyAddressAct a = openList("李四 13800000001 浙江省衢州市柯城区示例路1号");

        // Each row's edtMsg opens the form for that address, with its region text already filled
        // from the saved data.
        row(0).findViewById(R.id.edtMsg).performClick();
        NewAddressAct f = next(a);
        assertEquals("浙江省衢州市柯城区", text(f.getWindow().getDecorView(), R.id.txtProvince));
        ((TextView) f.findViewById(R.id.edtName)).setText("赵六");
        f.findViewById(R.id.btnSubmit).performClick();
        backToList(f, "赵六 13800000001 浙江省衢州市柯城区示例路1号");
        JsonObject saved = db().get(0).getAsJsonObject();
        assertEquals(1, db().size());
        assertEquals("赵六", saved.get("colName").getAsString());
        // Only the name changed and no entry was added, so the form sent the saved region back
        // unchanged.
        assertEquals("柯城区", saved.get("colArea").getAsString());
    }

    @Test
    public void deleteAfterTheConfirmDialog() throws Exception {
        seed("[{'colID':'1','colName':'李四','colPhone':'13800000001','colProvince':'浙江省','colCity':'衢州市','colArea':'柯城区','colAddress':'示例路1号','colFirst':'1'},"
                + "{'colID':'2','colName':'王五','colPhone':'13800000002','colProvince':'北京市','colCity':'北京市','colArea':'东城区','colAddress':'示例街2号','colFirst':'0'}]");
        openList("李四 13800000001 浙江省衢州市柯城区示例路1号", "王五 13800000002 北京市北京市东城区示例街2号");

        // Delete first opens the confirm dialog; the server data stays the same until its positive
        // button is tapped.
        row(0).findViewById(R.id.deleteMsg).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("您确定删除码？", text(d.getWindow().getDecorView(), R.id.alert_message));
        assertEquals(2, db().size());
        d.findViewById(R.id.alert_positive).performClick();
        // Tapping the positive button sends the delete, and this waits for the reloaded list to
        // show the one remaining row.
        waitRows("王五 13800000002 北京市北京市东城区示例街2号");
        assertEquals(1, db().size());
        // The remaining entry is the second seeded address, with colID "2".
        assertEquals("2", db().get(0).getAsJsonObject().get("colID").getAsString());
    }
}
