/*
 * Shows a progress dialog that outside taps do not dismiss, with spinner and message views looked
 * up by resource name through MResource; setMessage does nothing until onCreate has bound the text
 * view.
 */
package com.sy277.sdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sy277.sdk.utils.MResource;

public class LoadingAlertDialog extends AlertDialog {

    private ProgressBar mBar;
    private TextView mMessage;
    private Context mContext;

    public LoadingAlertDialog(Context context) {
        super(context, MResource.getResourceId(context, "style", "LoadDialog"));
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getResourceId(mContext, "layout", "yqsdk_dialog_loading_layout"));
        setCanceledOnTouchOutside(false);
        mBar = findViewById(MResource.getResourceId(mContext, "id", "bar"));
        mMessage = findViewById(MResource.getResourceId(mContext, "id", "message"));
    }

    /**
     * super.show() runs onCreate on the first show, so mMessage is bound before the text is set.
     */
    public void show(String msg) {
        super.show();
        if (mMessage != null) {
            mMessage.setText(msg);
        }
    }

    public void setMessage(String msg) {
        if (mMessage != null) {
            mMessage.setText(msg);
        }
    }

    public void setTextColor(int color) {
        mMessage.setTextColor(color);
    }
}
