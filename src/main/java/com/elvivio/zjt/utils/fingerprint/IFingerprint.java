/*
 * Contract for a fingerprint backend: one method checks readiness, the other runs a prompt styled
 * by the bean, and both take a FingerprintCallback.
 */
package com.elvivio.zjt.utils.fingerprint;

import android.app.Activity;
import android.content.Context;

import com.elvivio.zjt.model.VerificationDialogStyleBean;

public interface IFingerprint {
    boolean canAuthenticate(Context context, FingerprintCallback fingerprintCallback);

    void authenticate(Activity activity, VerificationDialogStyleBean built, FingerprintCallback fingerprintCallback);
}
