/*
 * Lets a dealer change their password. A submit handler reads the three fields, toasts the first
 * failed check (any field empty, or the new and confirm values differing), and otherwise posts a
 * signed JSON request. On errorcode "00" it clears stored data, blanks the saved login password,
 * sends a broadcast, opens the login screen and closes itself. Any other reply only shows the
 * server's errordesc.
 */
package com.store.mdp.screen.usercenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.store.mdp.R;
import com.store.mdp.base.TitleBarActivity;
import com.store.mdp.http.MD5Util;
import com.store.mdp.http.RequestUtils;
import com.store.mdp.model.DataView;
import com.store.mdp.screen.model.OutputBase;
import com.store.mdp.sharedata.SharedPre;
import com.store.mdp.util.GsonUtils;
import com.store.mdp.util.StringUtils;
import com.store.mdp.util.UIUtil;
import com.store.mdp.view.EditTextWithDel;

import org.json.JSONObject;

/**
 * 修改密码
 */
public class MineUpdatePassAct extends TitleBarActivity {

    @ViewInject(R.id.edtOrgPass)
    private EditTextWithDel edtOrgPass;

    @ViewInject(R.id.edtNewPass)
    private EditTextWithDel edtNewPass;

    @ViewInject(R.id.edtSureNewPass)
    private EditTextWithDel edtSureNewPass;

    @ViewInject(R.id.btnSubmit)
    private Button btnSubmit;

    /**
     * The click handler sets these three fields just before updatePass, and updatePassParams reads
     * orgPass and newPass from them.
     */
    private String orgPass;

    private String newPass;

    private String surePass;

    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_update_pass);
        ViewUtils.inject(this);
        mContext = this;
    }

    /**
     * The click listener is set here, so each start replaces the one set before.
     */
    @Override
    public void onStart() {
        super.onStart();

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are trimmed before the checks and before sending, so leading and trailing
                // spaces never reach the server.
                orgPass = edtOrgPass.getText().toString().trim();
                newPass = edtNewPass.getText().toString().trim();
                surePass = edtSureNewPass.getText().toString().trim();

                // Checks run in this order and only the first failure is shown. The old password
                // is not compared with the new one.
                if (StringUtils.isEmpty(orgPass)) {
                    UIUtil.showToastl(mContext, "请输入原始密码！");
                } else if (StringUtils.isEmpty(newPass)) {
                    UIUtil.showToastl(mContext, "请输入新密码！");
                } else if (StringUtils.isEmpty(surePass)) {
                    UIUtil.showToastl(mContext, "请确认新密码！");
                } else if (!newPass.equals(surePass)) {
                    UIUtil.showToastl(mContext, "两次密码不一致！");
                } else {
                    updatePass();
                }
            }
        });

        setBarBackBtn(true);
        setTitleBarText("修改密码");

    }

    /*********************************************************************************
     * 修改密码
     *********************************************************************************/
    private void updatePass() {
        // Posts the signed body from updatePassParams. errordesc is toasted for both success and
        // error codes, while a reply that does not parse shows "修改失败".
        String url = "https://dealer-api.example/webapi/api/ws/ws_sp_dealerup_set";

        DataView dataView = new DataView() {
            @Override
            public void onGetDataSuccess(String result, String requestTag) {
                try {
                    OutputBase apiResult = GsonUtils.jsonToClass(result, OutputBase.class);
                    if (apiResult != null) {
                        UIUtil.showToastl(mContext, apiResult.errordesc);
                        if (apiResult.errorcode.equals("00")) {
                            // Stored data is cleared first, then the saved login password is
                            // blanked. The broadcast is sent and the login screen opened before
                            // this activity finishes.
                            SharedPre.clearData(mContext);
                            SharedPre.saveLoginInfo(mContext, SharedPre.ShareKey.login_pass, "");
                            Intent intent = new Intent("com.genen.finish");
                            sendBroadcast(intent);
                            System.gc();
                            loadNext(MineLoginAct.class);
                            finish();
                        }
                    } else {
                        UIUtil.showToastl(mContext, "修改失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onGetDataFailured(String msg, String requestTag) {

            }
        };
        RequestUtils.getDataFromUrlByPost(MineUpdatePassAct.this, url, updatePassParams(), dataView, "", true, true);
    }


    /**
     * Uses one timestamp for both apptime and the sign, which MD5Util builds from the method name
     * and that time, so the two values match. dealer_id is read from the stored access token, and
     * both passwords are sent as trimmed.
     */
    private String updatePassParams() {

        JSONObject obj = new JSONObject();
        try {
            obj.put("appkey", "YOUR_APP_KEY");
            final String nowTime = MD5Util.getNormolTime();
            obj.put("apptime", nowTime);
            obj.put("dealer_oldpass", orgPass);
            obj.put("dealer_newpass", newPass);
            obj.put("method", "ws_sp_dealerup_set");
            obj.put("dealer_id", SharedPre.getAccessToken(mContext, SharedPre.ShareKey.access_token));
            obj.put("sign", MD5Util.getMD5Sign("ws_sp_dealerup_set", nowTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
