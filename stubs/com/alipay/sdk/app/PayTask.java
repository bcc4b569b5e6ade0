// Stand-in for Alipay's SDK (a billing service, not rebuilt): answers unpaid (6001) unless test code sets paid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** Set by test code alone: answers paid (9000) with the order's out_trade_no. */
    public static boolean paid;

    public PayTask(Activity activity) {
    }

    /**
     * Ignores showLoading and shows nothing, while the real payV2 runs Alipay's payment flow for
     * the user.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        if (!paid) {
            result.put("resultStatus", "6001");
            result.put("memo", "unpaid");
            return result;
        }
        String tradeNo = "";
        for (String pair : orderInfo.split("&")) {
            if (pair.startsWith("out_trade_no=")) {
                tradeNo = pair.substring("out_trade_no=".length());
            }
        }
        result.put("resultStatus", "9000");
        result.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"out_trade_no\":\"" + tradeNo + "\"}}");
        return result;
    }
}
