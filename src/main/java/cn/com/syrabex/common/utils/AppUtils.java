/*
 * Two helpers for an activity's window. One reads the theme's floating and translucent flags. The
 * other uses reflection to clear the fixed orientation in the activity's private info, and returns
 * whether that worked.
 */
package cn.com.syrabex.common.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;

import java.lang.reflect.Field;

public class AppUtils {
    /** Whether the activity's theme makes its window translucent or floating. */
    public static boolean isTranslucentOrFloating(Activity activity) {
        // The values come back in array order, so index 0 is windowIsFloating and index 1 is
        // windowIsTranslucent.
        TypedArray a = activity.obtainStyledAttributes(
                new int[]{android.R.attr.windowIsFloating, android.R.attr.windowIsTranslucent});
        boolean result = a.getBoolean(0, false) || a.getBoolean(1, false);
        a.recycle();
        return result;
    }

    /** Clears the fixed orientation that Android 8.0 rejects for translucent activities. */
    public static boolean fixOrientation(Activity activity) {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ((ActivityInfo) field.get(activity)).screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
