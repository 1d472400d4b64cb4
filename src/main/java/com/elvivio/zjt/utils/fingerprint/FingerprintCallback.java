package com.elvivio.zjt.utils.fingerprint;

/**
 * 指纹
 */

public interface FingerprintCallback {
    // 成功
    void onSucceeded();
    // 失败
    void onFailed();
    // 取消
    void onCancel();
    // 使用密码
    void onUsepwd();
    // 指纹硬件不可用
    void onHwUnavailable();
    // 未录入指纹
    void onNoneEnrolled();
}
