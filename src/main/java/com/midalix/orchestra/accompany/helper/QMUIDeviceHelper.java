/*
 * Treats a device as a tablet when its screen-size class is large or above.
 */
package com.midalix.orchestra.accompany.helper;

import android.content.Context;
import android.content.res.Configuration;

public class QMUIDeviceHelper {

    /**
     * 屏幕尺寸为 large 及以上时视为平板
     */
    public static boolean isTablet(Context context) {
        // The mask keeps only the size bits of screenLayout.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
