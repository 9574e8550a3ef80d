/*
 * Logs a dealer in with the phone number and password typed on this screen. Both must be non-empty
 * before anything is sent; then a signed JSON body is posted to the login method. On errorcode
 * "00" the first returned dealer's id, name and ice-box value go into the user preferences file,
 * the main tabs open and this screen closes. Otherwise the server's errordesc, or 登录失败 for an
 * unparsable reply, is toasted. The click handler fills phone and pass before calling login(), and
 * loginParams() reads those fields, so that order must hold.
 */
package com.store.mdp.screen.usercenter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.store.mdp.R;
import com.store.mdp.base.TitleBarActivity;
import com.store.mdp.http.API;
import com.store.mdp.http.MD5Util;
import com.store.mdp.http.RequestUtils;
import com.store.mdp.model.DataView;
import com.store.mdp.screen.main.MainTabActivity;
import com.store.mdp.screen.model.OutputDealerData;
import com.store.mdp.sharedata.SharedPre;
import com.store.mdp.util.GsonUtils;
import com.store.mdp.util.StringUtils;
import com.store.mdp.util.UIUtil;
import com.store.mdp.view.EditTextWithDel;

import org.json.JSONObject;

/**
 * 登录
 */
public class MineLoginAct extends TitleBarActivity {

    @ViewInject(R.id.edtPhone)
    private EditTextWithDel edtPhone;

    @ViewInject(R.id.edtPass)
    private EditTextWithDel edtPass;

    @ViewInject(R.id.btnLogin)
    private Button btnLogin;

    /**
     * Set on each login click and read by loginParams().
     */
    private String phone;

    private String pass;

    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_login);
        // Must follow setContentView so the @ViewInject fields find their views in the layout.
        ViewUtils.inject(this);
        mContext = this;

        setTitleBarText("登录");

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes input of only spaces count as empty.
                phone = edtPhone.getText().toString().trim();
                pass = edtPass.getText().toString().trim();

                // Phone is checked first, so with both fields empty only the phone prompt shows;
                // StringUtils.isEmpty also rejects the literal text "null".
                if (StringUtils.isEmpty(phone)) {
                    UIUtil.showToastl(mContext, "请输入手机号！");
                } else if (StringUtils.isEmpty(pass)) {
                    UIUtil.showToastl(mContext, "请输入密码！");
                } else {
                    login();
                }
            }
        });
    }

    /*********************************************************************************
     * 登录
     *********************************************************************************/
    private void login() {
        String url = API.CUSTOM_APP_HOST + API.ws_sp_login_get;

        DataView dataView = new DataView() {
            @Override
            public void onGetDataSuccess(String result, String requestTag) {
                try {
                    // jsonToClass gives null for text that does not parse, which leads to the 登录失败
                    // toast below.
                    OutputDealerData apiResult = GsonUtils.jsonToClass(result, OutputDealerData.class);
                    if (apiResult != null) {
                        if (apiResult.errorcode.equals("00")) {
                            // Only the first returned dealer is used.
                            OutputDealerData.OutputDealer outputDealer = apiResult.items.get(0);
                            // The dealer id is stored as both access_token and uid; a non-empty
                            // access_token is what marks the user as logged in.
                            SharedPre.saveAccessToken(mContext, SharedPre.ShareKey.access_token, outputDealer.getColDealID());
                            SharedPre.saveAccessToken(mContext, SharedPre.ShareKey.uid, outputDealer.getColDealID());
                            SharedPre.saveUserInfo(mContext, SharedPre.ShareKey.userName, outputDealer.getColName());
                            SharedPre.saveUserInfo(mContext, SharedPre.ShareKey.colIceBox, outputDealer.getColIceBox());
                            loadNext(MainTabActivity.class);
                            // Finishing removes the login screen, so Back from the main tabs does
                            // not return here.
                            finish();
                        } else {
                            UIUtil.showToastl(mContext, apiResult.errordesc);
                        }
                    } else {
                        UIUtil.showToastl(mContext, "登录失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onGetDataFailured(String msg, String requestTag) {

            }
        };
        RequestUtils.getDataFromUrlByPost(mContext, url, loginParams(), dataView, "", false, true);
    }

    private String loginParams() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("appkey", API.appkey);
            // The same timestamp goes into apptime and into the sign, so the server can check one
            // against the other.
            String nowTime = MD5Util.getNormolTime();
            obj.put("apptime", nowTime);
            obj.put("dealer_regtel", phone);
            obj.put("dealer_regpass", pass);
            obj.put("method", API.ws_sp_login_get);
            obj.put("sign", MD5Util.getMD5Sign(API.ws_sp_login_get, nowTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
