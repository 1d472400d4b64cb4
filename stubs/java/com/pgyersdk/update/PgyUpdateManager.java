/**
 * Stand-in for Pgyer's PgyUpdateManager: register() asks the update server for the newest build and compares its
 * build number with the running app's versionCode. The server is System.getProperty("zjt.server"), default
 * http://127.0.0.1:8089 -- the same setting the app's back-end replacement uses. It answers GET /apiv2/app/check with
 * {"code":0,"data":{"buildVersion":"1.1.0","buildVersionNo":"2","downloadURL":"http://..."}}.
 * The stand-in shows no UI of its own; the listener (called on the main thread) decides what to show.
 */
package com.pgyersdk.update;

import android.app.ActivityThread;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.pgyersdk.update.javabean.AppBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class PgyUpdateManager {

    private PgyUpdateManager() {
    }

    public static class Builder {
        private boolean deleteHistoryApk;
        private UpdateManagerListener listener;

        public Builder() {
        }

        /** Whether Pgyer's own dialog forces the update; the stand-in has no dialog, so this is ignored. */
        public Builder setForced(boolean forced) {
            return this;
        }

        /** Whether Pgyer's own download offers a retry; the stand-in does not download, so this is ignored. */
        public Builder setUserCanRetry(boolean userCanRetry) {
            return this;
        }

        /** true: delete old *.apk files in the app's external files "Download" dir before checking. */
        public Builder setDeleteHistroyApk(boolean deleteHistoryApk) {
            this.deleteHistoryApk = deleteHistoryApk;
            return this;
        }

        public Builder setUpdateManagerListener(UpdateManagerListener listener) {
            this.listener = listener;
            return this;
        }

        /** Checks for an update on a background thread. */
        public void register() {
            final boolean deleteApks = deleteHistoryApk;
            final UpdateManagerListener target = listener;
            new Thread(() -> check(deleteApks, target), "PgyUpdateManager").start();
        }
    }

    private static void check(boolean deleteHistoryApk, UpdateManagerListener listener) {
        final AppBean appBean;
        final boolean newer;
        try {
            Application app = ActivityThread.currentApplication();
            if (app == null) {
                throw new IllegalStateException("No running application");
            }
            if (deleteHistoryApk) {
                deleteApks(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS));
            }
            JSONObject data = fetch();
            long buildNo = Long.parseLong(data.getString("buildVersionNo").trim());
            appBean = new AppBean(data.getString("buildVersionNo"), data.optString("buildVersion"),
                    data.optString("downloadURL"));
            newer = buildNo > installedVersionCode(app);
        } catch (Exception e) {
            post(() -> {
                if (listener != null) {
                    listener.checkUpdateFailed(e);
                }
            });
            return;
        }
        post(() -> {
            if (listener == null) {
                return;
            }
            if (newer) {
                listener.onUpdateAvailable(appBean);
            } else {
                listener.onNoUpdateAvailable();
            }
        });
    }

    /** GET <server>/apiv2/app/check; returns its "data" object. */
    private static JSONObject fetch() throws IOException, JSONException {
        String server = System.getProperty("zjt.server", "http://127.0.0.1:8089");
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder().url(server + "/apiv2/app/check").get().build();
        String body;
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " from " + request.url());
            }
            ResponseBody responseBody = response.body();
            body = responseBody != null ? responseBody.string() : "";
        }
        JSONObject json = new JSONObject(body);
        int code = json.getInt("code");
        if (code != 0) {
            throw new IOException("Update check answered code " + code);
        }
        return json.getJSONObject("data");
    }

    @SuppressWarnings("deprecation")
    private static long installedVersionCode(Application app) throws PackageManager.NameNotFoundException {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        return info.versionCode;
    }

    private static void deleteApks(File dir) {
        File[] files = dir != null ? dir.listFiles() : null;
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().toLowerCase(Locale.ROOT).endsWith(".apk")) {
                file.delete();
            }
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
