package cn.com.syrabex.common.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import androidx.core.content.ContextCompat;

public class StatusBarUtil {
    /** Status bar light mode: none available, or the system's own (Android 6.0 on). */
    public static final int NONE = 0, SYSTEM = 3;

    public static void setStatusBarColor(Activity activity, int colorRes) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    /** Turns on dark status bar icons where the system can, and says which way it used. */
    public static int StatusBarLightMode(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return NONE;
        }
        StatusBarLightMode(activity, SYSTEM);
        return SYSTEM;
    }

    public static void StatusBarLightMode(Activity activity, int type) {
        if (type == SYSTEM) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
