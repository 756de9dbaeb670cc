/*
 * Accepts a delay value only inside the inclusive range 50 to 300; null, 49 and 301 fail, while 50
 * and 300 pass.
 */
package com.midalix.orchestra.accompany.helper;

public class DeviceDelayCheckHelper {
    public static final int DELAY_MIN_VALUE = 50;
    public static final int DELAY_MAX_VALUE = 300;


    public static boolean isAvailableValue(Integer delay) {
        if (delay == null) {
            return false;
        }
        if (delay < DELAY_MIN_VALUE) {
            return false;
        }

        if (delay > DELAY_MAX_VALUE) {
            return false;
        }

        return true;

    }
}
