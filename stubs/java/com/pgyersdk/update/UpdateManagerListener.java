/** Stand-in for Pgyer's UpdateManagerListener: the outcome of PgyUpdateManager.Builder.register() (main thread). */
package com.pgyersdk.update;

import com.pgyersdk.update.javabean.AppBean;

public interface UpdateManagerListener {

    void onNoUpdateAvailable();

    void onUpdateAvailable(AppBean appBean);

    void checkUpdateFailed(Exception e);
}
