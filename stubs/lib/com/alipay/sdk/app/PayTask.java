// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask), which can't be had here: answers unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * There is no Alipay to pay in: every payment ends as if the user backed out, resultStatus
 * "6001" with an empty result and a memo saying so. Nothing here ever answers paid ("9000").
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Call off the main thread, as with the real SDK; answers at once. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> answer = new HashMap<String, String>();
        answer.put("resultStatus", "6001");
        answer.put("result", "");
        answer.put("memo", "用户取消支付（支付宝不可用）");
        return answer;
    }
}
