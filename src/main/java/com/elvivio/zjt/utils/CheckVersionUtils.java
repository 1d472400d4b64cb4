/*
 * Checks for an app update with PgyUpdateManager and, when one is found, asks the user in a
 * CommonDialog whether to download it. getVersion must run first, because it stores the fragment
 * manager and activity in static fields that the dialog and the download later read. Each call
 * overwrites those fields, so the most recent caller's activity is the one used.
 */
package com.elvivio.zjt.utils;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;
import com.pgyersdk.update.javabean.AppBean;
import com.elvivio.zjt.BaseDownloadUtils;
import com.elvivio.zjt.dialog.CommonDialog;
import com.elvivio.zjt.dialog.ProgessDialog;

public class CheckVersionUtils {
    private static Activity mActivity;
    static ProgessDialog progessDialog ;
    static FragmentManager fragmentManager;

    /**
     * Registers a forced update prompt that keeps old APKs and offers no retry after a failed
     * download; only the update-available callback does more than log.
     */
    public static void getVersion(FragmentManager F_manager, Activity activity) {
        fragmentManager = F_manager;
        mActivity = activity;
        new PgyUpdateManager.Builder()
                .setForced(true)                //设置是否强制提示更新
                .setUserCanRetry(false)         //失败后是否提示重新下载
                .setDeleteHistroyApk(false)     // 检查更新前是否删除本地历史 Apk
                .setUpdateManagerListener(new UpdateManagerListener() {
                    @Override
                    public void onNoUpdateAvailable() {
                        //没有更新时回调此方法
                        Log.d("pgyer", "there is no new version");
                    }

                    @Override
                    public void onUpdateAvailable(AppBean appBean) {
                        //有更新时回调此方法
                        Log.d("pgyer", "there is new version can update"
                                + "new versionCode is " + appBean.getVersionCode());

                        showCheckVersionDialog(appBean);

                    }
                    @Override
                    public void checkUpdateFailed(Exception e) {
                        //更新检测失败回调
                        Log.e("pgyer",  "check update failed ", e);
                    }
                })
                .register();
    }

    /**
     * The positive button starts a single download of the APK URL from appBean, and the negative
     * button does nothing.
     */
    private static void showCheckVersionDialog(AppBean appBean) {
        CommonDialog.Builder builder = new CommonDialog.Builder();
        builder.setContentMessage("检测到新版本是否更新？");
        builder.setDialogButtonClickListener(new CommonDialog.OnDialogButtonClickListener() {
            @Override
            public void onPositiveClick(View btnPositive, Bundle bundle) {
                // Uses the activity and fragment manager saved by the latest getVersion call.
                BaseDownloadUtils.start_single(mActivity, fragmentManager, appBean.getDownloadURL());
            }

            @Override
            public void onNegativeClick(View btnNegative, Bundle bundle) {

            }
        });
        CommonDialog commonDialog = builder.build();
        commonDialog.show(fragmentManager, "cacheData_dialog");
    }
}
