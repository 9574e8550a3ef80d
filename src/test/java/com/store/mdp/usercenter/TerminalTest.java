/*
 * Robolectric tests for adding a sales terminal. EndSalesTypeAct returns a tapped type as a
 * SalesType extra with result code 2000. NewEndSalesAct checks its fields, takes the region from a
 * popup and the type from that result, then saves. The test reads the stub server's stores array
 * to confirm the saved name, type code and three region ids.
 */
package com.store.mdp.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.store.mdp.R;
import com.store.mdp.TestSupport;
import com.store.mdp.model.SalesType;
import com.store.mdp.screen.usercenter.EndSalesTypeAct;
import com.store.mdp.screen.usercenter.NewEndSalesAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** A new terminal (NewEndSalesAct), its type chosen in EndSalesTypeAct, saved through store/save. */
@RunWith(RobolectricTestRunner.class)
public class TerminalTest {
    StubServer server;

    @Before
    public void up() {
        server = TestSupport.startServer();
        TestSupport.login();
    }

    @Test
    public void aTappedTypeIsReturned() {
        Activity a = Robolectric.buildActivity(EndSalesTypeAct.class).setup().get();
        // Position 2 maps to the type 诊所 with code 1002, which comes back in the result checked
        // below.
        shadowOf((ListView) a.findViewById(R.id.lst_tx_hist)).performItemClick(2);
        assertEquals(2000, shadowOf(a).getResultCode());
        SalesType type = (SalesType) shadowOf(a).getResultIntent().getSerializableExtra("endsalesstyle");
        assertEquals("诊所", type.getName());
        assertEquals("1002", type.getCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aTerminalIsSaved() throws Exception {
        NewEndSalesAct a = Robolectric.buildActivity(NewEndSalesAct.class).setup().get();
        // With every field empty, the terminal name is the first thing found missing.
        a.findViewById(R.id.btnSubmit).performClick();
        assertEquals("请输入终端名称！", ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.edtName)).setText("柯城宠物店");
        ((EditText) a.findViewById(R.id.edtUserName)).setText("王五");
        ((EditText) a.findViewById(R.id.edtMobile)).setText("13900000000");
        ((EditText) a.findViewById(R.id.edtAddress)).setText("示例路2号");
        a.findViewById(R.id.rlyProvince).performClick();
        // Confirming the region popup without changing anything selects its default, 浙江省衢州市柯城区.
        shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_confirm).performClick();
        assertEquals("浙江省衢州市柯城区", ((TextView) a.findViewById(R.id.txtProvince)).getText().toString());
        a.findViewById(R.id.rlyType).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(EndSalesTypeAct.class.getName(), pick.getComponent().getClassName());
        // Feeds back a result as EndSalesTypeAct would, with the same code 2000 and the
        // endsalesstyle key, without running that activity.
        shadowOf(a).receiveResult(pick, 2000, new Intent().putExtra("endsalesstyle", new SalesType("药店", "1001")));
        assertEquals("药店", ((TextView) a.findViewById(R.id.txtType)).getText().toString());

        a.findViewById(R.id.btnSubmit).performClick();
        TestSupport.waitFor(() -> a.isFinishing());
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // The saved store is the first entry in the stub's stores array. The region shown as text
        // is stored as three separate ids for province, city and district.
        JsonObject store = server.db().getAsJsonArray("stores").get(0).getAsJsonObject();
        assertEquals("柯城宠物店", store.get("name").getAsString());
        assertEquals("1001", store.get("styleCode").getAsString());
        assertEquals("330000", store.get("provinceId").getAsString());
        assertEquals("330800", store.get("cityId").getAsString());
        assertEquals("330802", store.get("districtId").getAsString());
    }
}
