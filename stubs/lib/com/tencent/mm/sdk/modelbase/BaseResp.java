// Stand-in for the WeChat Pay SDK (com.tencent.mm.sdk), which can't be had here: answers unpaid. A response from WeChat.
package com.tencent.mm.sdk.modelbase;

/** What IWXAPI.handleIntent passes to onResp. getType() 5 is a pay response; errCode 0 paid, -1 error, -2 cancelled. */
public abstract class BaseResp {

    public int errCode;

    public abstract int getType();
}
