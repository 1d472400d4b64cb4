/** Stand-in for RongCloud IMKit's FileTypeUtils: MIME types by file extension and "open file" intents. */
package io.rong.imkit.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FileTypeUtils {

    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        MIME_TYPES.put("txt", "text/plain");
        MIME_TYPES.put("doc", "application/msword");
        MIME_TYPES.put("docx", "application/msword");
        MIME_TYPES.put("xls", "application/vnd.ms-excel");
        MIME_TYPES.put("xlsx", "application/vnd.ms-excel");
        MIME_TYPES.put("pdf", "application/pdf");
        MIME_TYPES.put("png", "image/png");
        MIME_TYPES.put("jpg", "image/jpeg");
        MIME_TYPES.put("jpeg", "image/jpeg");
        MIME_TYPES.put("gif", "image/gif");
        MIME_TYPES.put("mp3", "audio/mpeg");
        MIME_TYPES.put("wav", "audio/x-wav");
        MIME_TYPES.put("amr", "audio/amr");
        MIME_TYPES.put("mp4", "video/mp4");
        MIME_TYPES.put("apk", "application/vnd.android.package-archive");
        MIME_TYPES.put("zip", "application/zip");
    }

    private FileTypeUtils() {
    }

    /** The MIME type for the file name's extension (also set on the intent, if given), or null when unknown. */
    public static String getIntentType(Context context, Intent intent, String fileName) {
        String type = null;
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        if (dot >= 0) {
            type = MIME_TYPES.get(fileName.substring(dot + 1).toLowerCase(Locale.ROOT));
        }
        if (intent != null && type != null) {
            intent.setType(type);
        }
        return type;
    }

    /** An ACTION_VIEW intent for the file through the app's FileProvider, or null if the type is unknown or the file is missing. */
    public static Intent getOpenFileIntent(Context context, String fileName, String path) {
        String type = getIntentType(context, null, fileName);
        if (type == null || path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
