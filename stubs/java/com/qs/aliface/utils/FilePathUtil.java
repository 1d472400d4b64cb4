/** Stand-in for the aliface FilePathUtil: a folder under the app's external files dir, created if missing. */
package com.qs.aliface.utils;

import android.content.Context;

import java.io.File;

public class FilePathUtil {

    /** Returns getExternalFilesDir(null) + dir (e.g. "/elvivio_image"); falls back to getFilesDir() without external storage. */
    public static String getExternalFilesDir(Context context, String dir) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        String path = base.getAbsolutePath() + dir;
        new File(path).mkdirs();
        return path;
    }
}
