/*
 * Checks whether fingerprints can be used before relying on them. It asks FingerprintAndrP whether
 * a reader exists, then whether any fingerprint is enrolled. At the first failed check it shows a
 * toast and stops. When nothing is enrolled, it also offers a confirm dialog that opens the system
 * enrollment screen.
 */
package com.elvivio.zjt.utils.fingerprint;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.elvivio.zjt.App;
import com.elvivio.zjt.R;
import com.elvivio.zjt.dialog.CommonDialog;
import com.elvivio.zjt.utils.ToastUtils;

public class FingerprintUtils {
    /**
     * 检测指纹
     */

    public static void checkFingerprint(Context context){
        // 判断是否有指纹模块
        if (!FingerprintAndrP.newInstance().isSupportFingerprintReader(context)){
            ToastUtils.showNormalToast("指纹模块不可用");
            return;
        }
        // 判断是否有指纹
        if (!FingerprintAndrP.newInstance().isAddFingerprint(context)){
            ToastUtils.showNormalToast("请先添加指纹");
            CommonDialog.Builder builder = new CommonDialog.Builder();
            builder.setContentMessage(App.getContext().getString(R.string.biometricprompt_finger_add));
            builder.setButtonText(R.string.rc_confirm, R.string.rc_cancel);
            builder.setDialogButtonClickListener(new CommonDialog.OnDialogButtonClickListener() {
                @Override
                public void onPositiveClick(View dialog, Bundle data) {
                    // Confirm sends the user to the system screen for enrolling a fingerprint.
                    Intent intent = new Intent(android.provider.Settings.ACTION_FINGERPRINT_ENROLL);
                    context.startActivity(intent);
                }

                // Cancel adds no action of its own.
                @Override
                public void onNegativeClick(View dialog, Bundle data) {

                }
            });
            // Only a FragmentActivity has the support FragmentManager this dialog needs. With any
            // other Context, only the earlier toast is shown.
            if (context instanceof FragmentActivity) {//弹窗需要页面
                builder.build().show(((FragmentActivity) context).getSupportFragmentManager(), "add_fingerprint_dialog");
            }
        }
    }
}
