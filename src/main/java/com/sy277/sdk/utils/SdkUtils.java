/*
 * Reads the channel values tgid and pf from the JSON in this APK's zip comment, falling back to
 * "1" and "277sy". readComment caches both in static fields and marks them as read.
 * getTgid(Context) fills the cache on first use. getTgid() and getPf() return whatever is cached,
 * which is the defaults before any read. getTgidFromApk parses the file again on each call and
 * leaves the cache alone.
 */
package com.sy277.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.sy277.sdk.log.Debugger;

import org.json.JSONObject;

import java.util.zip.ZipFile;

/**
 * 渠道信息：APK的zip注释里写有 {"tgid":"..","pf":".."}
 */
public class SdkUtils {

    private static final String DEFAULT_TGID = "1";
    private static final String DEFAULT_PF = "277sy";

    private static String sTgid = DEFAULT_TGID;
    private static String sPf = DEFAULT_PF;
    /**
     * Set after the first readComment whether or not a comment was found, so getTgid(Context) does
     * not reopen the APK when the comment is missing.
     */
    private static boolean sCommentRead;

    /**
     * 读取APK注释中的tgid、pf并保存
     */
    public static void readApkComment(Activity activity) {
        readComment(activity);
    }

    public static String getTgid() {
        return sTgid;
    }

    /**
     * 尚未读取过APK注释时先读取
     */
    public static String getTgid(Context context) {
        if (!sCommentRead) {
            readComment(context);
        }
        return sTgid;
    }

    /**
     * 每次直接从APK注释读取tgid
     */
    public static String getTgidFromApk(Context context) {
        return optValue(parseComment(context), "tgid", DEFAULT_TGID);
    }

    public static String getPf() {
        return sPf;
    }

    private static synchronized void readComment(Context context) {
        JSONObject json = parseComment(context);
        sTgid = optValue(json, "tgid", DEFAULT_TGID);
        sPf = optValue(json, "pf", DEFAULT_PF);
        sCommentRead = true;
    }

    /**
     * 本APK的zip注释转JSON，没有或读取失败返回null
     */
    private static JSONObject parseComment(Context context) {
        ZipFile zipFile = null;
        try {
            // sourceDir is the installed APK path; opening it as a zip gives access to the archive
            // comment.
            zipFile = new ZipFile(context.getApplicationInfo().sourceDir);
            String comment = zipFile.getComment();
            if (!TextUtils.isEmpty(comment)) {
                return new JSONObject(comment.trim());
            }
        } catch (Exception e) {
            Debugger.e("read apk comment failed: " + e.getMessage());
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }

    private static String optValue(JSONObject json, String key, String defValue) {
        // isNull covers both a missing key and a JSON null. Example: {"tgid":" 42 ","pf":""} gives
        // tgid "42" and pf "277sy", because a value that is blank after trimming falls back to the
        // default.
        if (json == null || json.isNull(key)) {
            return defValue;
        }
        String value = json.optString(key).trim();
        return TextUtils.isEmpty(value) ? defValue : value;
    }
}
