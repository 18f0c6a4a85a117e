/*
 * Extracts the resultStatus code from an Alipay payment result, given either as a raw string of
 * semicolon-separated "key={value}" parts or as a map. resultStatus stays null when the input is
 * empty or null, or when it has no such key.
 */
package com.sy277.sdk.pay.alipay;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付宝返回结果：resultStatus={..};result={..};memo={..}
 */
public class Result {
    public String resultStatus;

    public Result(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) return;
        String prefix = "resultStatus={";
        for (String resultParam : rawResult.split(";")) {
            if (resultParam.startsWith(prefix) && resultParam.endsWith("}")) {
                resultStatus = resultParam.substring(prefix.length(), resultParam.length() - 1);
            }
        }
    }

    public Result(Map<String, String> rawResult) {
        if (rawResult == null) return;
        resultStatus = rawResult.get("resultStatus");
    }
}
