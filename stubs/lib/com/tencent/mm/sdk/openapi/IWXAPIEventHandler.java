// Stand-in for the WeChat Pay SDK (com.tencent.mm.sdk), which can't be had here: answers unpaid. The handler IWXAPI.handleIntent calls.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
