// Plain stand-in written for this project: the Alipay SDK is billing and can't be had here (only
// as an AAR). It never pays: every call answers "4000" (order not paid) in the result forms the
// SDK parses. setAnswer(...) is for tests only: a test's own call may set another resultStatus;
// nothing in the SDK calls it.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static final String UNPAID = "4000";
    private static volatile String answer = UNPAID;

    /**
     * The activity is ignored. Alipay's PayTask shows its payment pages on it.
     */
    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus later calls answer; null resets to "4000" (unpaid). */
    public static void setAnswer(String resultStatus) {
        answer = resultStatus == null ? UNPAID : resultStatus;
    }

    /** "resultStatus={..};result={};memo={..}" */
    public String pay(String orderInfo, boolean showPayLoading) {
        String status = answer;
        return "resultStatus={" + status + "};result={};memo={" + memo(status) + "}";
    }

    /** Keys resultStatus, result, memo. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        String status = answer;
        Map<String, String> map = new HashMap<>();
        map.put("resultStatus", status);
        map.put("result", "");
        map.put("memo", memo(status));
        return map;
    }

    private static String memo(String status) {
        switch (status) {
            case "9000": return "处理成功";
            case "6001": return "用户中途取消";
            default: return "订单支付失败";
        }
    }
}
