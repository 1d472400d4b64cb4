package com.elvivio.zjt.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * 应用角标
 */
public class AppBadgeNumUtils {
    /** vivo 桌面角标：通过广播设置启动页的未读数 */
    public static void setVivoBadgeNumber(Context context, int num) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName launcher = launch == null ? null : launch.getComponent();
        if (launcher == null) {
            return;
        }
        Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
        intent.putExtra("packageName", context.getPackageName());
        intent.putExtra("className", launcher.getClassName());
        intent.putExtra("notificationNum", num);
        context.sendBroadcast(intent);
    }
}
