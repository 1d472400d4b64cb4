package com.elvivio.zjt.permission;

import android.app.Activity;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.elvivio.zjt.utils.LocationalUtils;
import com.elvivio.zjt.utils.permission.PermissionConfig;

import java.util.List;

public class AppPermissionUtils {
    /** 申请定位权限，已授权时直接定位 */
    public static void location(Activity activity) {
        XXPermissions.with(activity)
                .permission(PermissionConfig.locationPermission)
                .interceptor(new PermissionInterceptor())
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        LocationalUtils.getLocation();
                    }
                });
    }
}
