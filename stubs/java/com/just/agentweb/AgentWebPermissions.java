/** Stand-in for AgentWeb's AgentWebPermissions: the camera + storage permission group the app asks for. */
package com.just.agentweb;

import android.Manifest;

public final class AgentWebPermissions {

    public static final String[] CAMERA_STORAGE = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private AgentWebPermissions() {
    }
}
