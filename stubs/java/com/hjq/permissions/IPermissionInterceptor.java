/**
 * Stand-in for XXPermissions' IPermissionInterceptor: does the actual runtime-permission request for the
 * permissions that are not granted yet, and reports the outcome to the callback.
 */
package com.hjq.permissions;

import android.app.Activity;

import java.util.List;

public interface IPermissionInterceptor {

    void launchPermissionRequest(Activity activity, List<String> permissions, OnPermissionCallback callback);
}
