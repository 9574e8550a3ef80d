// Stand-in for the WeChat Pay SDK (com.tencent.mm.sdk), which can't be had here: answers unpaid. See WXAPIFactory for how.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    /** Registers the app id with "WeChat"; always succeeds. */
    boolean registerApp(String appId);

    /** Starts a payment for a PayReq once the app id is registered; false otherwise. */
    boolean sendReq(BaseReq req);

    /** Hands a WeChat response carried by the intent to handler.onResp; false when it carries none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
