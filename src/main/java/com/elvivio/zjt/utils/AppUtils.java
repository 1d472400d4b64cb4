package com.elvivio.zjt.utils;

import android.content.Context;

public class AppUtils {
    /** 安装包的版本名 */
    public static String getVersionName(Context context) {
        return com.blankj.utilcode.util.AppUtils.getAppVersionName(context.getPackageName());
    }
}
