/*
 * TextView that shows a download progress value as centered percent text; 42, for example, becomes
 * "42%".
 */
package com.sy277.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 下载进度的百分比
 */
public class NumberProgressView extends TextView {

    public NumberProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setProgress(int progress) {
        // The value is shown as given, with no clamping to the range 0–100.
        setText(progress + "%");
    }
}
