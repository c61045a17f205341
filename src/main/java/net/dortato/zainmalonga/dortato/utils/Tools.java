package net.dortato.zainmalonga.dortato.utils;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public class Tools {
    /**
     * Colours the activity's status bar with a colour resource (API 21 and later).
     */
    public static void setSystemBarColor(Activity activity, int colorRes) {
        // setStatusBarColor exists only from API 21; older devices keep their default bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
        }
    }
}
