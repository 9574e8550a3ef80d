// Stand-in for the WeChat Pay SDK (com.tencent.mm.sdk), which can't be had here: answers unpaid. The pay request.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/** The order to pay, as the app's server signed it. */
public class PayReq extends BaseReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    public String extData;
}
