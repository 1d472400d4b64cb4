package com.elvivio.zjt;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;

import com.elvivio.zjt.dialog.ProgessDialog;
import com.elvivio.zjt.utils.L;
import com.elvivio.zjt.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载安装包并交给系统安装
 */
public class BaseDownloadUtils {

    /**
     * Shows a progress dialog, downloads url into the app's external Downloads directory, then
     * hands the file to the installer. OkHttp callbacks run off the UI thread, so every dialog
     * call is posted with runOnUiThread.
     */
    public static void start_single(Activity activity, FragmentManager fragmentManager, String url) {
        ProgessDialog progessDialog = new ProgessDialog();
        progessDialog.show(fragmentManager, "download_dialog");
        // The file name is what follows the last '/', e.g. ".../zjt-1.1.0.apk" gives
        // "zjt-1.1.0.apk". An earlier file of that name is overwritten.
        File apk = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), url.substring(url.lastIndexOf('/') + 1));
        new OkHttpClient().newCall(new Request.Builder().url(url).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                L.e("下载失败", e.toString());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // dismissAllowingStateLoss does not throw if the activity has already
                        // saved its state by the time the download ends.
                        progessDialog.dismissAllowingStateLoss();
                    }
                });
                ToastUtils.showNormalToast("下载失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status goes through onFailure so the dialog closes and the same toast
                // shows. The unread body is closed first.
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                long total = response.body().contentLength();
                long done = 0;
                try (InputStream is = response.body().byteStream(); FileOutputStream fos = new FileOutputStream(apk)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                        done += len;
                        // contentLength is -1 when the length is unknown, and progress then stays
                        // 0. The product is taken in long, e.g. 2,500,000 of 10,000,000 bytes
                        // gives 25.
                        int progress = total > 0 ? (int) (done * 100 / total) : 0;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progessDialog.setProgress(progress);
                            }
                        });
                    }
                } catch (IOException e) {//下载中断或写入失败
                    // Also covers a file that cannot be opened for writing, such as a directory
                    // with the apk's name.
                    onFailure(call, e);
                    return;
                }
                // Runs only after both streams above are closed, so the installer gets the
                // complete file.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progessDialog.dismissAllowingStateLoss();
                        install(activity, apk);
                    }
                });
            }
        });
    }

    private static void install(Activity activity, File apk) {
        // The authority is the package name plus ".fileProvider". getUriForFile throws
        // IllegalArgumentException for a file outside the paths that provider shares.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Without the read grant the installer could not open the content: URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
