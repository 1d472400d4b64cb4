package com.elvivio.zjt.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.blankj.utilcode.util.DeviceUtils;

/**
 * 手机信息
 */
public class PhoneInfoUtils {
    private final TelephonyManager telephonyManager;

    public PhoneInfoUtils(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** 设备唯一标识 */
    public static String getDeviceId() {
        return DeviceUtils.getUniqueDeviceId();
    }
}
