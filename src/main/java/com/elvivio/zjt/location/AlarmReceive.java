package com.elvivio.zjt.location;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

public class AlarmReceive extends BroadcastReceiver {
    private String ACTION_BOOT = "android.intent.action.BOOT_COMPLETED";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
            // 当时间改变时，判断服务是否还开着
            boolean isServiceRunning = false;
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (KeepLifeService.class.getName().equals(service.service.getClassName())) {
                    isServiceRunning = true;
                }
            }
            if (!isServiceRunning) {
                Intent i = new Intent(context, KeepLifeService.class);
                context.startService(i);
            }
        }
        Log.e("ggb", "--->>> onReceive");
        Log.e("ggb", "--->>> onReceive  ACTION---" + intent.getAction());
    }

    public static boolean isRunningProcess(ActivityManager am, String processName) {
        if (am == null)
            return false;
        List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
        if (procList != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : procList) {
                if (TextUtils.equals(appProcess.processName, processName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
