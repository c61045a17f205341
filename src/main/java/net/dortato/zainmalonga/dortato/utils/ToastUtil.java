package net.dortato.zainmalonga.dortato.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    /**
     * Show a long toast
     *  @param sContext - u can use either activity or fragment context.
     * @param sToast   = message to be toasts.
     */
    public static void showToast(Context sContext, String sToast) {
        // Uses LENGTH_LONG always. A short toast would need a separate call.
        Toast.makeText(sContext, sToast, Toast.LENGTH_LONG).show();
    }
}
