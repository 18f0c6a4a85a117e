// Small replacement written for this project: the served Android support library (support-v4 r7)
// lacks this method and later versions can't be had here. Only what the SDK calls.
package android.support.v4.app;

import android.app.Activity;
import android.os.Build;

public final class ActivityCompat {
    private ActivityCompat() {
    }

    /** Asks for the permissions through the framework (API 23+); does nothing below 23. */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Below 23 no result is reported, unlike the support library.
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
