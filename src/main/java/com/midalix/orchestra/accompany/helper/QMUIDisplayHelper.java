/*
 * Reads the status bar height as the top edge of the activity window's visible display frame, and
 * answers 0 for any context that is not an Activity.
 */
package com.midalix.orchestra.accompany.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;

public class QMUIDisplayHelper {

    /**
     * 状态栏高度：窗口可见区域的顶部；不是 Activity 或窗口尚未布局时为 0
     */
    public static int getStatusBarHeight(Context context) {
        if (!(context instanceof Activity)) {
            return 0;
        }
        Rect frame = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }
}
