/*
 * Draws a view into a bitmap and saves it as a PNG in the cache manager's screenshots directory,
 * then shows a toast with the outcome.
 */
package com.sy277.sdk.screenshots;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Toast;

import com.sy277.sdk.model.CacheManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 截屏，保存为PNG
 */
public class GlobalScreenShot {
    private Context mContext;

    public GlobalScreenShot(Context context) {
        this.mContext = context;
    }

    public void takeScreenshot(Activity activity, View view, Runnable finisher, boolean statusBarVisible, boolean navBarVisible) {
        // The bitmap takes the view's current size, so a view not yet laid out, with zero width or
        // height, makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Each name carries the current millisecond time, so shots taken in different milliseconds
        // never overwrite each other.
        File file = new File(CacheManager.getInstance().getScreenshotsDir(), "Screenshot_" + System.currentTimeMillis() + ".png");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            Toast.makeText(mContext, "截图已保存至" + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(mContext, "截图保存失败", Toast.LENGTH_SHORT).show();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The bitmap is recycled on both the success and the failure path, after the stream is
            // closed, so nothing may draw from it afterwards.
            bitmap.recycle();
        }
        // finisher runs whether saving worked or failed, after the toast.
        finisher.run();
    }
}
