/*
 * Static helpers built on an Application reference that init must store before getApp or
 * getAppScreenHeight is used. They report the connected headphone kind, detect the main thread,
 * debounce clicks through one shared timestamp and size header views from the status bar height.
 */
package com.midalix.orchestra.accompany.utils;

import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.midalix.orchestra.accompany.common.Constants;
import com.midalix.orchestra.accompany.helper.QMUIDisplayHelper;

public class Utils {
    /**
     * Null until init runs; getApp returns it unchanged.
     */
    private static Application sApp;

    /**
     * Init utils.
     * <p>Init it in the class of Application.</p>
     *
     * @param app application
     */
    public static void init(Application app) {
        Utils.sApp = app;
    }

    /**
     * Return the context of Application object.
     *
     * @return the context of Application object
     */
    public static Application getApp() {
        return sApp;
    }


    /**
     * Returns a headphone label or null. On API 23 and up, each matching output overwrites name,
     * so the last one listed wins: wired then Bluetooth A2DP gives the Bluetooth label.
     */
    public static String checkType(Context context) {
        if (context == null) {
            return null;
        }
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AudioDeviceInfo[] adis = mAudioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            String name = null;
            for (AudioDeviceInfo adi : adis) {
                final int type = adi.getType();
                if (type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || type == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                    name = "有线耳机";
                }
                if (type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                        || type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    name = "蓝牙耳机";
                }
            }
            if (!TextUtils.isEmpty(name)) {
                return name;
            } else {
                // With no matching output, a non-empty Constants.HEADSET_PLUE_TAG still yields the
                // wired label.
                if (Constants.HEADSET_PLUE_TAG.isEmpty()) {
                    return null;
                }
                return "有线耳机";
            }
        } else {
            // Older releases ask AudioManager directly, and wired is checked first, so it wins
            // over Bluetooth.
            if (mAudioManager.isWiredHeadsetOn()) {
                return "有线耳机";
            } else if (mAudioManager.isBluetoothScoOn() || mAudioManager.isBluetoothA2dpOn()) {
                return "蓝牙耳机";
            } else {
                return null;
            }
        }
    }


    /**
     * 获取当前是否在主线程，在什么线程中
     *
     * @return true = main thread, false = other thread.
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private static final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Shared by both isFastClick overloads, so a click checked with one window also counts for the
     * other.
     */
    private static long lastClickTime;

    /**
     * Every call moves lastClickTime, fast or not, so taps at 0, 500 and 1000 ms are all fast
     * (gaps of 500 under 1000). The first call is never fast because lastClickTime starts at 0.
     */
    public static boolean isFastClick() {
        boolean flag = false;
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) < MIN_CLICK_DELAY_TIME) {
            flag = true;
        }
        lastClickTime = curClickTime;
        return flag;
    }

    public static boolean isFastClick(long minClickDelayTime) {
        boolean flag = false;
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) < minClickDelayTime) {
            flag = true;
        }
        lastClickTime = curClickTime;
        return flag;
    }


    /**
     * 设置头部的高度：状态栏高度加上指定的dp值
     *
     * @param v       view
     * @param context
     * @param dp      状态栏之外的高度
     */
    public static void setHeadView(View v, Context context, int dp) {
        int statusHeight = QMUIDisplayHelper.getStatusBarHeight(context);
        // v must already have layout params, since their height is overwritten in place.
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        // Falls back from the helper's value to the system dimen, then to 20 dp, so the height
        // never uses a zero status bar. For example, helper 0, dimen 63 px, dp 44 at density 3
        // gives 63 + 132 = 195 px.
        statusHeight = statusHeight == 0 ? getStatusBarHeight(context) : statusHeight;
        statusHeight = statusHeight == 0 ? SizeUtils.dp2px(20) : statusHeight;
        layoutParams.height = statusHeight + SizeUtils.dp2px(dp);
        v.setLayoutParams(layoutParams);
    }

    public static int getCurrentStatusBarHeight(Context context) {
        // Same fallback chain as setHeadView, returned without being applied.
        int statusHeight = QMUIDisplayHelper.getStatusBarHeight(context);
        statusHeight = statusHeight == 0 ? getStatusBarHeight(context) : statusHeight;
        statusHeight = statusHeight == 0 ? SizeUtils.dp2px(20) : statusHeight;
        return statusHeight;
    }

    /**
     * 获取系统状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform status_bar_height dimension by name; 0 when no id is found.
        int resourceId = context.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    public static int getAppScreenHeight() {
        // Goes through getApp, so init must have run; -1 when no WindowManager is returned.
        WindowManager wm = (WindowManager) Utils.getApp().getSystemService(Context.WINDOW_SERVICE);
        if (null == wm) {
            return -1;
        } else {
            Point point = new Point();
            wm.getDefaultDisplay().getSize(point);
            return point.y;
        }
    }
}
