package com.elvivio.zjt.permission;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

import com.hjq.permissions.IPermissionInterceptor;
import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

/**
 * 权限申请：向系统请求未授予的权限，结果回到页面的 onRequestPermissionsResult
 */
public class PermissionInterceptor implements IPermissionInterceptor {
    public static final int REQUEST_CODE = 1025;

    @Override
    public void launchPermissionRequest(Activity activity, List<String> permissions, OnPermissionCallback callback) {
        ActivityCompat.requestPermissions(activity, permissions.toArray(new String[0]), REQUEST_CODE);
    }
}
