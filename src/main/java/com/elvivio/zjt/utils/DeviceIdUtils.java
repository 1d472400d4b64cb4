package com.elvivio.zjt.utils;

import com.blankj.utilcode.util.DeviceUtils;

/**
 * 设备信息
 */
public class DeviceIdUtils {
    public static String getNewMac() {
        return DeviceUtils.getMacAddress();
    }

    public static String getDeviceAndroidVersion() {
        return DeviceUtils.getSDKVersionName();
    }

    public static String getDeviceBrand() {
        return DeviceUtils.getManufacturer();
    }
}
