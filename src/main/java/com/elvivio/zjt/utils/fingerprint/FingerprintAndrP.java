package com.elvivio.zjt.utils.fingerprint;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

/**
 * Android 9 以上的指纹信息
 */
public class FingerprintAndrP {

    public static FingerprintAndrP newInstance() {
        return new FingerprintAndrP();
    }

    /** 是否有指纹模块 */
    public boolean isSupportFingerprintReader(Context context) {
        FingerprintManager manager = context.getSystemService(FingerprintManager.class);
        return manager != null && manager.isHardwareDetected();
    }

    /** 是否已录入指纹 */
    public boolean isAddFingerprint(Context context) {
        FingerprintManager manager = context.getSystemService(FingerprintManager.class);
        return manager != null && manager.hasEnrolledFingerprints();
    }
}
