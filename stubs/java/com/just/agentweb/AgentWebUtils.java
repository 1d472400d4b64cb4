/** Stand-in for AgentWeb's AgentWebUtils: only the permission check the app calls. */
package com.just.agentweb;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public final class AgentWebUtils {

    private AgentWebUtils() {
    }

    /** True when every one of the permissions is granted. */
    public static boolean hasPermission(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
