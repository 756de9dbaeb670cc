/*
 * Detects a display cutout and its top safe inset from the window's root insets. Both go through
 * getDisplayCutout, which answers null below API 28 or when the decor view has no insets yet.
 */
package com.midalix.orchestra.accompany.helper;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/**
 * 刘海屏（异形屏）判断，API 28 起读取窗口的 DisplayCutout
 */
public class QMUINotchHelper {

    public static boolean hasNotch(Activity activity) {
        return getDisplayCutout(activity) != null;
    }

    public static int getSafeInsetTop(Activity activity) {
        DisplayCutout cutout = getDisplayCutout(activity);
        // No cutout gives a top inset of 0.
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }

    private static DisplayCutout getDisplayCutout(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }
}
