/*
 * Reports whether the device's API level is at least Android 6.0 (M) or Android 9 (P), using
 * Build.VERSION.SDK_INT.
 */
package com.elvivio.zjt.utils.fingerprint;

import android.os.Build;

/**
 * Android 版本信息判断工具类
 */

public class AndrVersionUtil {

    /**
     * 当前手机版本是否在android6.0以上
     */
    public static boolean isAboveAndrM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Inclusive, so API 28 itself returns true.
     */
    public static boolean isAboveAndrP() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

}
