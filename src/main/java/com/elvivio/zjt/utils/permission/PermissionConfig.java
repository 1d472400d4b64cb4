/*
 * Keeps the Android location permission groups as shared static arrays, so callers can request
 * foreground and background location together, foreground only, or background only.
 */
package com.elvivio.zjt.utils.permission;

import android.Manifest;

public class PermissionConfig {
    //定位权限

    /**
     * 定位权限 10.0
     */
    public static String[] locationPermission_10 = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION
    };

    /**
     * Fine and coarse location only, without background access.
     */
    public static String[] locationPermission = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * Background location on its own, for a separate request after foreground access.
     */
    public static String[] locationPermission_B = {
            Manifest.permission.ACCESS_BACKGROUND_LOCATION
    };
}
