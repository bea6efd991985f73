/*
 * Shows a toast with the given text at once. normal uses the short duration, while info and error
 * both use the long one.
 */
package cn.com.syrabex.common.widget;

import android.content.Context;
import android.widget.Toast;

public class CustomToast {
    public static void normal(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void info(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void error(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
