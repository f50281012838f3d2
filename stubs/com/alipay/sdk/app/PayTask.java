/*
 * Stand-in for Alipay's client payment (com.alipay.sdk.app.PayTask), a billing service that cannot
 * be had here. It never takes money: it answers unpaid (resultStatus 6001, cancelled by the user)
 * unless a test's own call sets another status.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static String resultStatus = "6001";

    /** The order strings asked for, in order. */
    public static final java.util.List<String> orders = new java.util.ArrayList<>();

    public PayTask(Activity activity) {
    }

    /** For a test's own call only. */
    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        synchronized (orders) {
            orders.add(orderInfo);
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("result", "9000".equals(resultStatus) ? "{\"out_trade_no\":\"" + orderInfo + "\"}" : "");
        result.put("memo", "9000".equals(resultStatus) ? "" : "用户中途取消");
        return result;
    }
}
