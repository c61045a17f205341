/*
 * Sets a toolbar elevation of 7 pixels, but only on API levels above LOLLIPOP.
 */
package net.dortato.zainmalonga.dortato.utils;

import android.os.Build;
import android.support.v7.widget.Toolbar;

public class ToolbarUtil {
    public static void setElevation(Toolbar toolbar) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(7);
        }
    }
}
