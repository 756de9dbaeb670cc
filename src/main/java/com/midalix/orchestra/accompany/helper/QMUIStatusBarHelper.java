/*
 * Changes how the status bar looks for an activity's window. translucent lays content under a
 * transparent bar, hideStatusBar makes the window fullscreen, and the dark and light modes both
 * flip the light-status-bar flag on the decor view through setLightStatusBar.
 */
package com.midalix.orchestra.accompany.helper;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏：沉浸、隐藏与文字颜色
 */
public class QMUIStatusBarHelper {

    /**
     * 内容延伸到状态栏下，状态栏透明
     */
    public static void translucent(Activity activity) {
        Window window = activity.getWindow();
        // The translucent flag is cleared and the window draws system bar backgrounds, both needed
        // for setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decorView = window.getDecorView();
        // The two layout flags are ORed onto the current ones so other visibility settings stay as
        // they were.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public static void hideStatusBar(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 白色状态栏文字图标
     */
    public static void setStatusBarDarkMode(Activity activity) {
        setLightStatusBar(activity, false);
    }

    /**
     * 黑色状态栏文字图标（API 23 起）
     */
    public static void setStatusBarLightMode(Activity activity) {
        setLightStatusBar(activity, true);
    }

    private static void setLightStatusBar(Activity activity, boolean light) {
        // Below API 23 the light-status-bar flag is not available, so the call does nothing there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        // Only the light-status-bar bit is set or cleared; every other bit is kept.
        flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(flags);
    }
}
