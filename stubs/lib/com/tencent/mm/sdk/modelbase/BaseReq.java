// Stand-in for the WeChat Pay SDK (com.tencent.mm.sdk), which can't be had here: answers unpaid. A request to WeChat.
package com.tencent.mm.sdk.modelbase;

/** A request sent with IWXAPI.sendReq. */
public abstract class BaseReq {
}
