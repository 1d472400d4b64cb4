/** Stand-in for XXPermissions' Permission: the permission name constant the app uses. */
package com.hjq.permissions;

public final class Permission {

    public static final String POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";

    private Permission() {
    }
}
