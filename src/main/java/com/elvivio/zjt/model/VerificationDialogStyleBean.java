package com.elvivio.zjt.model;

import java.io.Serializable;

/**
 * 指纹验证弹窗的样式参数（IFingerprint.authenticate 的参数类型）
 */
public class VerificationDialogStyleBean implements Serializable {
}
