/*
 * Keeps a local cache of logged-in users and hands out the SDK's working folders. cacheUsers
 * writes each UserBean into an ACache store under its username and records the name in a
 * '&'-terminated index string under USERNAMES_KEY. getCacheUsers reads that index back, loads each
 * bean and sorts the beans newest first. The store lives in a per-platform folder named after
 * SDKModel's platform tag, so that tag must be set before any user method runs. The remaining
 * methods return the APK and screenshot folders, creating them when absent.
 */
package com.sy277.sdk.model;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.sy277.sdk.core.SY277SDK;
import com.sy277.sdk.db.UserBean;
import com.sy277.sdk.log.Debugger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CacheManager {
    private static final String USERNAMES_KEY = "data_cache_username";
    private volatile static CacheManager instance = null;

    private CacheManager() {
    }

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the lock keeps two threads from each creating one.
     */
    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * Appends the name to the index only when it is not already there; for a name already present
     * it stamps addTime with the current time, so that user sorts first. Example: index "u1&u2&"
     * is tested as "&u1&u2&", so "&u2&" matches, while "u3" turns the index into "u1&u2&u3&"; the
     * delimiters on both sides keep "u" from matching "u1". The bean is written in both cases,
     * replacing any earlier copy.
     */
    public void cacheUsers(UserBean userBean) {
        ACache aCache = ACache.get(getDataCacheFileDir());
        String cacheNameList = aCache.getAsString(USERNAMES_KEY);
        if (TextUtils.isEmpty(cacheNameList)) cacheNameList = "";
        StringBuilder sb = new StringBuilder(cacheNameList);
        if (!("&" + cacheNameList).contains("&" + userBean.getUsername() + "&")) {
            sb.append(userBean.getUsername() + "&");
        } else {
            userBean.setAddTime(System.currentTimeMillis());
        }
        ACache.get(getDataCacheFileDir()).put(USERNAMES_KEY, sb.toString());
        ACache.get(getDataCacheFileDir()).put(userBean.getUsername(), userBean);
    }

    /**
     * Removes only the stored bean; the name stays in the index, and getCacheUsers skips it
     * because its lookup then returns null.
     */
    public void deleteUser(String username) {
        ACache.get(getDataCacheFileDir()).remove(username);
    }

    /**
     * 获取用户信息
     */
    public UserBean getCacheUser(String username) {
        return (UserBean) ACache.get(getDataCacheFileDir()).getAsObject(username);
    }

    public ArrayList<UserBean> getCacheUsers() {
        ArrayList<UserBean> userList = new ArrayList<>();
        String cacheNameList = ACache.get(getDataCacheFileDir()).getAsString(USERNAMES_KEY);
        Debugger.e("cacheNameList = " + cacheNameList);
        if (TextUtils.isEmpty(cacheNameList)) return userList;
        // Limit -1 keeps a trailing empty element after the final '&'; any name whose lookup
        // returns null is left out of the list.
        String[] names = cacheNameList.split("&", -1);
        for (int i = 0; i < names.length; i++) {
            Debugger.e("names[" + i + "] = " + names[i]);
            UserBean userBean = getCacheUser(names[i]);
            if (userBean != null) {
                userList.add(userBean);
                Debugger.e("userBean = " + userBean);
            }
        }
        // 按添加时间倒序排列
        Collections.sort(userList, new Comparator<UserBean>() {
            @Override
            public int compare(UserBean o1, UserBean o2) {
                // Sorts by addTime descending: for times 100 and 200, compare(100, 200) returns 1,
                // so the 200 entry comes first.
                if (o1.getAddTime() < o2.getAddTime()) {
                    return 1;
                }
                if (o1.getAddTime() == o2.getAddTime()) {
                    return 0;
                }
                return -1;
            }
        });
        return userList;
    }

    /**
     * 获取SD卡路径
     */
    public String getInnerSDCardPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * 用户缓存文件夹
     */
    public File getDataCacheFileDir() {
        return getDataCacheFileDir(SDKModel.getInstance().getSdkPlatformTag());
    }

    /**
     * 用户缓存文件夹，在应用私有目录下，其他应用读写不到
     */
    public File getDataCacheFileDir(String platformTag) {
        // The path is <files dir>/yqsdk/userCache/<platformTag>, inside the app's private storage;
        // a null tag makes the File constructor throw NullPointerException.
        File yqsdkDir = new File(SY277SDK.getInstance().getContext().getFilesDir(), "yqsdk");
        File yqDir = new File(yqsdkDir, "userCache");
        File file = new File(yqDir, platformTag);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * apk缓存文件夹
     */
    public File getApkDir() {
        File file = new File(getDownloadPath(SY277SDK.getInstance().getContext()));
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * 屏幕截图缓存文件夹
     */
    public File getScreenshotsDir() {
        // Unlike the user cache, this folder sits on the shared external storage root.
        File yqsdkDir = new File(getInnerSDCardPath(), "yqsdk");
        File file = new File(yqsdkDir, "Screenshots");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public String getDownloadPath(final Context context) {
        return context.getExternalCacheDir().getAbsolutePath();
    }

    public void isVideoFileCache(Context context, final String url) {
    }

    public void isWPSFileCache(Context context, final String url) {
    }


}
