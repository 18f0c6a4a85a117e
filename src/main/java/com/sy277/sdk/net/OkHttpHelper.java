/*
 * The central HTTP helper of the SDK, used as a lazily created singleton. doPost turns a parameter
 * map into a signed, AES-encrypted and Base64-encoded data field. It sends the AES key,
 * RSA-encrypted, as access_token and posts both to Constant.REQUEST_URL plus the API name on an IO
 * thread. The response text, or null, goes to the callback. download fetches a file asynchronously
 * and reports progress, completion or failure to a Handler through message codes. Its clients
 * resolve names through OKDNS, except getOkHttpClientWithoutDns, which HostHelper uses for
 * probing.
 */
package com.sy277.sdk.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sy277.sdk.api.Constant;
import com.sy277.sdk.callback.StringCallback;
import com.sy277.sdk.core.SY277SDK;
import com.sy277.sdk.encrypt.AESEncrypt;
import com.sy277.sdk.encrypt.Base64;
import com.sy277.sdk.encrypt.MD5Utils;
import com.sy277.sdk.encrypt.RSAEncrypt;
import com.sy277.sdk.encrypt.RSAUtil;
import com.sy277.sdk.log.Debugger;
import com.sy277.sdk.utils.ThreadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;


import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class OkHttpHelper {
    private OkHttpHelper() {
    }

    private static volatile OkHttpHelper instance;

    /**
     * Double-checked locking on the volatile field ensures that at most one instance is created,
     * even when several threads call this at once.
     */
    public static OkHttpHelper getInstance() {
        if (instance == null) {
            synchronized (OkHttpHelper.class) {
                if (instance == null)
                    instance = new OkHttpHelper();
            }
        }
        return instance;
    }


    /**
     * 对 data 数据加密
     *
     * @param param       参数，TreeMap格式
     * @param md5InputKey 签名key
     */

    private String getEncryptData(TreeMap<String, String> param, String md5InputKey) throws Exception {
        // The timestamp, in whole seconds, goes into the caller's map before either string is
        // built. That way it is covered by the signature and also sent in the payload.
        if (param != null) {
            //获取当前时间戳
            param.put("time", String.valueOf(System.currentTimeMillis() / 1000L));
        }

        String beforeSign = mapAndString(param);
        String beforeSignWithKey = beforeSign + md5InputKey;
        Debugger.e("before sign:" + beforeSign);

        String sign = MD5Utils.encode(beforeSignWithKey);

        Debugger.e("after sign:" + sign);
        // The encrypted text is the same string that was signed, plus the sign. Example: {a=1,
        // b=2} with time 100 gives "a=1&b=2&time=100&sign=" followed by MD5Utils.encode of
        // "a=1&b=2&time=100" joined to the sign key.
        String beforeEncrypt = mapAndString(param) + "&sign=" + sign;

        Debugger.e("before encrypt:" + beforeEncrypt);
        return AESEncrypt.getInstance().encrypt(beforeEncrypt);
    }

    /**
     * 对 data 数据加密
     *
     * @param param       参数，TreeMap格式
     * @param md5InputKey 签名key
     */

    public String encryptData(TreeMap<String, String> param, String md5InputKey) throws Exception {
        Debugger.e("json-->" + new JSONObject(param).toString());
        String token = getEncryptData(param, md5InputKey);
        Debugger.e("after encrypt:" + token);
        return token;
    }

    /**
     * 对 data 数据加密。用于支付。参数在sign时会进行urlencode编码
     *
     * @param param       参数，TreeMap格式
     * @param md5InputKey 签名key
     */

    public String encryptPayData(TreeMap<String, String> param, String md5InputKey) throws Exception {
        Debugger.e("json-->" + new JSONObject(param).toString());
        String token = getEncryptPayData(param, md5InputKey);
        Debugger.e("after encrypt:" + token);
        return token;
    }

    /**
     * 对 data 数据加密
     *
     * @param param       参数，TreeMap格式
     * @param md5InputKey 签名key
     */

    private String getEncryptPayData(TreeMap<String, String> param, String md5InputKey) throws Exception {
        if (param != null) {
            //获取当前时间戳
            param.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        }

        // Unlike getEncryptData, each value is URL-encoded before both signing and encryption, so
        // the signature covers the encoded text. For example, a value "a b" is signed as "a+b".
        String beforeSign = mapAndStringWithUrlEncode(param);
        String beforeSignWithKey = beforeSign + md5InputKey;
        Debugger.e("before sign:" + beforeSign);

        String sign = MD5Utils.encode(beforeSignWithKey);

        Debugger.e("after sign:" + sign);
        String beforeEncrypt = mapAndStringWithUrlEncode(param) + "&sign=" + sign;

        Debugger.e("before encrypt:" + beforeEncrypt);
        return AESEncrypt.getInstance().encrypt(beforeEncrypt);
    }

    // 将map转为&连接的格式,使用UrlEncode编码
    private String mapAndStringWithUrlEncode(Map<String, String> param) {
        // Keys follow the map's iteration order, which is sorted for a TreeMap. The map must not
        // be empty, because the substring that drops the trailing ampersand would then throw.
        String result = "";
        String paramName;
        String paramValue;
        for (String key : param.keySet()) {
            paramName = key;
            try {
                paramValue = URLEncoder.encode(param.get(key), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                paramValue = "";
            }
            result += paramName + "=" + paramValue + "&";

        }
        //去掉最后的&
        result = result.substring(0, result.length() - 1);
        return result;
    }

    /**
     * Encrypts data with an RSA public key given as X.509 DER bytes, using PKCS#1 v1.5 padding.
     * That padding limits data to the key size in bytes minus 11.
     */
    public static byte[] encryptByPublicKey(byte[] data, byte[] publicKey) throws Exception {
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(publicKey);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey keyPublic = keyFactory.generatePublic(x509KeySpec);
        // 数据加密
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keyPublic);
        return cipher.doFinal(data);
    }


    /**
     * @param api            请求的api 名称
     * @param param          map，不需要携带公共参数，直接put 接口需要的参数即可
     * @param stringCallback 请求结果回调
     */
    public void doPost(String api, TreeMap<String, String> param, StringCallback stringCallback) {

        // The domain is added on the caller's thread, before the IO task starts. This fixes
        // REQUEST_DOMAIN as it is at call time and means the map is never empty when it is joined
        // into a string.
        param.put("domain", Constant.REQUEST_DOMAIN);
        ThreadUtils.runOnIOThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String md5inputKey = SY277SDK.getInstance().getSignKey();
                    String aesKey = SY277SDK.getInstance().getAESKey();

                    String encryptData = encryptData(param, md5inputKey);
                    // The AES output string is Base64-encoded a second time for the form field.
                    byte[] encrypted = Base64.encodeBase64(encryptData.getBytes());
                    String resultStr = new String(encrypted);

                    String access_token = RSAUtil.encryptByPublic(aesKey, RSAEncrypt.pub);
                    encrypted = Base64.encodeBase64(access_token.getBytes());
                    access_token = new String(encrypted);

                    Log.e("RSA", access_token);
                    OkHttpClient client = getOkHttpClient();
                    FormBody.Builder builder = new FormBody.Builder();
                    FormBody formBody = builder.add("data", resultStr).add("access_token", access_token).build();
                    // REQUEST_URL is read here, on the IO thread, so a host that HostHelper sets
                    // after doPost was called is still used.
                    Request request = new Request.Builder().url(Constant.REQUEST_URL + api).post(formBody).build();
                    Response response = client.newCall(request).execute();
                    String json = response.body().string();
                    // The callback runs on the IO thread, not the caller's, whether it receives
                    // the text or null.
                    stringCallback.onResult(json);
                } catch (Exception e) {
                    e.printStackTrace();
                    // 请求失败，回调空结果
                    stringCallback.onResult(null);
                }

            }
        });
    }

    /**
     * Builds a new client on every call, with its own OKDNS instance and otherwise default
     * settings.
     */
    private OkHttpClient getOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        OKDNS dns = new OKDNS();
        builder.dns(dns);
        return builder.build();
    }

    public OkHttpClient getOkHttpClientWithoutDns() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        return builder.build();
    }

    // 将map转为&连接的格式
    private String mapAndString(TreeMap<String, String> param) {
        // Example: the TreeMap {b=2, a=1} gives "a=1&b=2", and a null value appears as "null". The
        // time entry added before each call keeps the map non-empty for the substring below.
        String result = "";
        String paramName = "";
        String paramValue = "";
        for (String key : param.keySet()) {
            paramName = key;
            paramValue = param.get(key);
            result += paramName + "=" + paramValue + "&";
        }
        //去掉最后的&
        result = result.substring(0, result.length() - 1);
        return result;
    }

    // 将map的value拼接在一起
    private String getAllValueMap(TreeMap<String, String> param) {
        // Joins values in key order without separators, so {a=1, b=2} gives "12". An empty map
        // gives an empty string.
        String result = "";
        String paramValue = "";
        for (String key : param.keySet()) {
            paramValue = param.get(key);
            result += paramValue;
        }

        return result;
    }

    // 创建SSLSocketFactory
    private static SSLSocketFactory createSSLSocketFactory() {
        // Passing null key and trust managers makes the TLS context use the platform defaults.
        // Null is returned if setup fails.
        SSLSocketFactory ssfFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ssfFactory;
    }


    /**
     * Returns at once. The request is queued from an IO thread, and its callbacks run later on
     * OkHttp's own threads, so mHandler receives every message from a background thread.
     */
    public void download(final String url, final Handler mHandler, final String fileName) {

        ThreadUtils.runOnIOThread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient okHttpClient = getOkHttpClient();
                final Request request = new Request.Builder()
                        .url(url)
                        .get().build();
                Call call = okHttpClient.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Debugger.e(e);
                        Debugger.e("下载失败");
                        // 3: 下载失败
                        mHandler.sendMessage(mHandler.obtainMessage(3));
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            writeFile(response, mHandler, fileName);
                        } else {
                            response.close();
                            // 3: 下载失败
                            mHandler.sendMessage(mHandler.obtainMessage(3));
                        }
                    }
                });
            }
        });

    }

    /**
     * Saves the body as fileName in the activity's external cache directory, replacing any file of
     * that name. It sends a progress message after every chunk of up to 1024 bytes.
     */
    private void writeFile(Response response, Handler mHandler, String fileName) {

        InputStream is = response.body().byteStream();
        byte[] buf = new byte[1024];
        int len = 0;
        FileOutputStream fos = null;
        //储存下载文件的目录,
        String savePath = SY277SDK.getInstance().getActivity().getExternalCacheDir().getAbsolutePath();

        File file = new File(savePath, fileName);

        try {
            long total = response.body().contentLength();
            fos = new FileOutputStream(file);
            long sum = 0;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                // Example: with total 4096, the first 1024 bytes give (int)(0.25 * 100) = 25. When
                // the length is unknown, total is -1 and the value turns negative.
                int progress = (int) (sum * 1.0f / total * 100);
                // 1: 下载进度
                Message msg = mHandler.obtainMessage(1);
                msg.arg1 = progress;
                mHandler.sendMessage(msg);
            }
            // 2: 下载完成，附带文件路径
            Message msg = mHandler.obtainMessage(2);
            Bundle bd = new Bundle();
            bd.putString("icon", file.getAbsolutePath());
            msg.setData(bd);
            mHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            // 3: 下载失败
            mHandler.sendMessage(mHandler.obtainMessage(3));
            // Returning here skips the success log below, but the finally block still closes both
            // streams.
            return;
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Debugger.i("下载成功");
    }

    public void getBuoyInfo(String domain, String videoId, String gameId) {

    }


}
