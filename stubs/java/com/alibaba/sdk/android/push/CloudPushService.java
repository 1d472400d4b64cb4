/**
 * Stand-in for Aliyun push's CloudPushService. The push service itself is not rebuilt: register() gives this device a
 * push device id (kept in the app's preferences, so it stays the same) and reports success.
 */
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class CloudPushService {
    private String deviceId;

    public void register(Context context, CommonCallback callback) {
        SharedPreferences sp = context.getSharedPreferences("alicloud_push", Context.MODE_PRIVATE);
        deviceId = sp.getString("deviceId", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("deviceId", deviceId).apply();
        }
        // Always reports success here and never calls onFailed; the real registration can fail.
        callback.onSuccess("success");
    }

    public String getDeviceId() {
        return deviceId;
    }
}
