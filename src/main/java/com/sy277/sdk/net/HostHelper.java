/*
 * Finds a reachable server host on a background thread and publishes it through
 * Constant.REQUEST_URL and Constant.REQUEST_DOMAIN for the other requests of the SDK. startTurn
 * queues every HTTPS candidate before every HTTP candidate and probes them one at a time with
 * request. It stops at the first host whose ok.txt returns the expected body. The static isRequest
 * flag is shared by all instances and decides whether a new round may start. cb runs on the worker
 * thread once the round ends.
 */
package com.sy277.sdk.net;

import android.text.TextUtils;
import android.util.Pair;

import com.sy277.sdk.api.Constant;

import java.util.LinkedHashSet;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HostHelper {

    public interface HostCallBack {
        public void onResult();
    }

    private final String RESULT = "{\"state\":\"ok\",\"msg\":\"ok\",\"data\":\"\"}";

    private static boolean isRequest = false;

    public void startTurn(HostCallBack cb) {
        // A call made while a round is running, or after a round has set a non-empty REQUEST_URL,
        // returns here without ever invoking cb.
        if (isRequest) return;
        isRequest = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String h : Constant.HTTPS_URLS) {
                    mSet.add(new Pair<>("https", h));
                }
                for (String h : Constant.HTTP_URLS) {
                    mSet.add(new Pair<>("http", h));
                }

                long start = System.currentTimeMillis();
                for (Pair<String, String> pair : mSet) {
                    long pairStart = System.currentTimeMillis();

                    boolean result = request(pair);

                    long pairCost = System.currentTimeMillis() - pairStart;
                    if (result) {
                        Constant.REQUEST_URL = pair.first + "://sdk." + pair.second + "/";
                        Constant.REQUEST_DOMAIN = pair.second.split("\\.")[0];
                        System.out.println(pair + " - 耗时 : " + pairCost);
                        break;
                    }
                }
                long totalCost = System.currentTimeMillis() - start;

                System.out.println("总耗时 : " + totalCost);

                // 没有找到可用域名时，下次 startTurn 重新探测
                isRequest = !TextUtils.isEmpty(Constant.REQUEST_URL);
                cb.onResult();
            }
        }).start();

    }

    private final LinkedHashSet<Pair<String, String>> mSet = new LinkedHashSet<Pair<String, String>>();

    /**
     * Returns true only for an HTTP 200 whose body equals RESULT exactly. Any exception, any other
     * status or an empty body gives false. The client used has no custom resolver, so the probe
     * goes through the system DNS.
     */
    private boolean request(Pair<String, String> pair) {
        String trueUrl = pair.first + "://sdk." + pair.second + "/ok.txt";

        OkHttpClient okHttpClient = OkHttpHelper.getInstance().getOkHttpClientWithoutDns();

        Request request = new Request.Builder()
                .url(trueUrl)
                .get().build();

        try {
            Response response = okHttpClient.newCall(request).execute();
            if (response != null && response.code() == 200) {
                ResponseBody body = response.body();
                if (body != null) {
                    String result = body.string();
                    if (!TextUtils.isEmpty(result)) {
                        return RESULT.equals(result);
                    }
                }
            }
            response.close();
        } catch (Exception e) {

        }

        return false;
    }

}
