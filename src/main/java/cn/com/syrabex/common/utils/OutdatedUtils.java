/*
 * Looks up a color resource through ContextCompat, which works on all Android versions.
 */
package cn.com.syrabex.common.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class OutdatedUtils {
    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
