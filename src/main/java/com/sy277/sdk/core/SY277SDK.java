/*
 * Singleton entry point built on BaseSDK. It supplies the platform values the base class asks for,
 * stores the app key as the signing key before the base init runs, and creates the AES key on
 * first use. After login it adds the floating ball and the trial window to the current activity's
 * decor view, reusing a view still attached to that activity and moving it otherwise. Two fields
 * keep the float views so later calls can check or hide them.
 */
package com.sy277.sdk.core;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sy277.sdk.model.SDKInfoBean;
import com.sy277.sdk.model.SDKModel;
import com.sy277.sdk.ui.Yq277FloatView;
import com.sy277.sdk.utils.SdkUtils;

import java.security.SecureRandom;

/**
 * SDK入口
 */
public class SY277SDK extends BaseSDK {
    private static volatile SY277SDK instance;

    //悬浮球与试玩浮窗
    private Yq277FloatView gameFloat;
    private Yq277FloatView trialFloat;

    private SY277SDK() {
    }

    /**
     * 首次调用需在主线程
     */
    public static SY277SDK getInstance() {
        // The volatile field plus a second check inside the lock means only one instance is
        // created even when two threads pass the first check together.
        if (instance == null) {
            synchronized (SY277SDK.class) {
                if (instance == null) {
                    instance = new SY277SDK();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(Activity activity, String appid, String gameid, String appkey) {
        //appkey 即签名key
        SDKModel.getInstance().setSignKey(appkey);
        // The sign key is stored first so it is already in place for whatever the base init does.
        super.init(activity, appid, gameid, appkey);
    }

    @Override
    public String getPf() {
        return SdkUtils.getPf();
    }

    @Override
    public String getSDKTag() {
        return PLATFORM_YOUQU;
    }

    @Override
    public String getKefuInfo() {
        return "";
    }

    @Override
    public String getSignKey() {
        return SDKModel.getInstance().getSignKey();
    }

    /**
     * AES key，首次使用时随机生成
     */
    @Override
    public synchronized String getAESKey() {
        // An empty or missing stored key makes a new one of 16 characters drawn from 62 letters
        // and digits: 16 UTF-8 bytes, an AES-128 key. synchronized keeps two threads from creating
        // and storing different keys.
        String key = SDKModel.getInstance().getAesKey();
        if (key == null || key.isEmpty()) {
            String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
            SecureRandom random = new SecureRandom();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                sb.append(chars.charAt(random.nextInt(chars.length())));
            }
            key = sb.toString();
            SDKModel.getInstance().setAesKey(key);
        }
        return key;
    }

    /**
     * 登录成功：悬浮球、试玩浮窗、防沉迷
     */
    public void onLogin() {
        SDKInfoBean sdkInfo = SDKModel.getInstance().getSDKInfo();
        // Without SDK info neither float is shown and no certification check runs.
        if (sdkInfo == null) return;
        if (sdkInfo.is_show_buoy()) {
            showGameFloat();
        }
        if (sdkInfo.getIsTrial() == 1) {
            // isTrial equal to 1 adds the trial window, whose click opens the trial page instead
            // of the user center.
            trialFloat = addFloat(trialFloat, false);
        }
        getUserCertification();
    }

    public void showGameFloat() {
        gameFloat = addFloat(gameFloat, true);
    }

    private Yq277FloatView addFloat(Yq277FloatView floatView, final boolean isGameFloat) {
        final Activity activity = getActivity();
        // With no current activity the old view, possibly null, is returned unchanged.
        if (activity == null) return floatView;
        if (floatView != null && floatView.getParent() != null) {
            // Same activity and still attached: keep it, so repeated calls do not stack views.
            if (floatView.getContext() == activity) return floatView;
            //游戏页面已更换，从旧页面移除
            ((ViewGroup) floatView.getParent()).removeView(floatView);
        }
        // Reached when there was no view, the view was detached, or it was just removed from an
        // older activity.
        floatView = new Yq277FloatView(activity, null, isGameFloat);
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isGameFloat) {
                    goToUserCenter(activity);
                } else {
                    goToTrialPage(activity);
                }
            }
        });
        ((ViewGroup) activity.getWindow().getDecorView()).addView(floatView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return floatView;
    }

    /**
     * @return 1:悬浮球显示中 0:未显示
     */
    public int isFloatShow() {
        // Counts as showing only while attached to a parent; a view that was built and then
        // removed reports 0.
        return gameFloat != null && gameFloat.getParent() != null ? 1 : 0;
    }

    public void hideGameFloat() {
        // Copied to a local so the posted task removes the view that existed at call time, even if
        // gameFloat changes meanwhile.
        final Yq277FloatView floatView = gameFloat;
        Activity activity = getActivity();
        if (floatView == null || activity == null) return;
        // Removal is posted to the UI thread so this can be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (floatView.getParent() != null) {
                    ((ViewGroup) floatView.getParent()).removeView(floatView);
                }
                // The static flag is cleared even when the view was already detached.
                Yq277FloatView.isAddGameFloat = false;
            }
        });
    }
}
