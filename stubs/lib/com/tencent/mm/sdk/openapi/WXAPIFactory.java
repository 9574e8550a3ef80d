/*
 * Stand-in for the WeChat Pay SDK (com.tencent.mm.sdk), which can't be had here: answers unpaid.
 *
 * There is no WeChat to pay in. sendReq(PayReq) works once the API's app id has been registered
 * in this process (registerApp on any IWXAPI; WeChat too remembers registrations), and answers at
 * once the way WeChat answers a user who backs out: it starts the activity WeChat relaunches,
 * <context package>.wxapi.WXPayEntryActivity, with FLAG_ACTIVITY_NEW_TASK and two int extras:
 *
 *   "mdp.wxstub.resp_type"     5   (a pay response)
 *   "mdp.wxstub.resp_errcode"  -2  (user cancelled)
 *
 * handleIntent reads those extras and calls handler.onResp with a BaseResp whose getType() and
 * errCode are their values (errCode -1, an error, when its extra is absent), returning true; it
 * returns false when "mdp.wxstub.resp_type" is absent. Nothing here ever answers paid. A test that
 * wants a paid answer sends that activity an Intent itself, with "mdp.wxstub.resp_type" 5 and
 * "mdp.wxstub.resp_errcode" 0.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.HashSet;
import java.util.Set;

public class WXAPIFactory {

    private static final String EXTRA_TYPE = "mdp.wxstub.resp_type";
    private static final String EXTRA_ERRCODE = "mdp.wxstub.resp_errcode";
    private static final int TYPE_PAY = 5;
    private static final int ERR_USER_CANCEL = -2;

    /** App ids registered in this process, as WeChat would remember them. */
    private static final Set<String> registered = new HashSet<String>();

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi(context, appId);
    }

    private static final class StandInApi implements IWXAPI {

        private final Context context;
        private String appId;

        StandInApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            synchronized (registered) {
                registered.add(appId);
            }
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            synchronized (registered) {
                if (!registered.contains(appId)) {
                    return false;
                }
            }
            if (!(req instanceof PayReq)) {
                return false;
            }
            String pkg = context.getPackageName();
            Intent answer = new Intent();
            answer.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
            answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            answer.putExtra(EXTRA_TYPE, TYPE_PAY);
            answer.putExtra(EXTRA_ERRCODE, ERR_USER_CANCEL);
            context.startActivity(answer);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
                return false;
            }
            final int type = intent.getIntExtra(EXTRA_TYPE, 0);
            BaseResp resp = new BaseResp() {
                @Override
                public int getType() {
                    return type;
                }
            };
            // Without an error code the answer counts as an error (-1), never as paid.
            resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, -1);
            handler.onResp(resp);
            return true;
        }
    }
}
