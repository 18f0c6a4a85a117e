// Small replacement written for this project: the maker's game-helper SDK can't be had here.
// Shows a small "助手" floater over the activity's content, on the UI thread, once per activity.
package com.ssy185.sdk.gamehelper;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ssy185.sdk.gamehelper.widget.floater.Template;

import java.lang.ref.WeakReference;

public final class GameHelper {
    private static final String TAG = "ssy185.gamehelper.floater";
    private static final GameHelper INSTANCE = new GameHelper();

    private volatile WeakReference<Activity> activityRef = new WeakReference<>(null);
    private volatile Template template = Template.YELLOW;

    private GameHelper() {
    }

    public static GameHelper getInstance() {
        return INSTANCE;
    }

    /** Keeps the activity (weakly) and the look of the floater. Any thread. */
    public void init(Activity activity, Template template) {
        this.activityRef = new WeakReference<>(activity);
        if (template != null) this.template = template;
    }

    /** Adds the floater over the activity's content, on the UI thread; not twice. Any thread. */
    public void showFloater() {
        final Activity activity = activityRef.get();
        if (activity == null) return;
        final Template look = template;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) return;
                View found = activity.findViewById(android.R.id.content);
                if (!(found instanceof ViewGroup)) return;
                ViewGroup content = (ViewGroup) found;
                if (content.findViewWithTag(TAG) != null) return;
                float density = activity.getResources().getDisplayMetrics().density;
                int pad = (int) (8 * density);
                TextView floater = new TextView(activity);
                floater.setTag(TAG);
                floater.setText("助手");
                floater.setTextColor(0xFFFFFFFF);
                floater.setBackgroundColor(look.getColor());
                floater.setPadding(pad, pad / 2, pad, pad / 2);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.START | Gravity.CENTER_VERTICAL);
                content.addView(floater, lp);
            }
        });
    }
}
