/*
 * Base view model that gives subclasses a lazily created loading dialog and a long toast shown
 * through the application context. The dialog is bound to the context passed to the first
 * showLoading call. dismissLoading drops it, so the next showLoading builds a new one for whatever
 * page is current then.
 */
package com.elvivio.zjt.viewmodel;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.elvivio.zjt.App;
import com.elvivio.zjt.dialog.LoadDialogUtils;

public  class BaseViewModel extends AndroidViewModel {

    public BaseViewModel(@NonNull Application application) {
        super(application);

    }

    private LoadDialogUtils dialogUtils;

    public void showLoading(Context mContext) {
        if (dialogUtils != null) {
            dialogUtils.showDialog();
            return;
        } else {
            dialogUtils = new LoadDialogUtils(mContext);
            dialogUtils.showDialog();
        }
    }

    public void dismissLoading() {
        if (null != dialogUtils) {
            dialogUtils.closeDialog();
            dialogUtils = null;//弹窗属于当时的页面，下次用新的页面创建
        }
    }

    public void ShowtToast(String msg) {
        Toast.makeText(App.getContext(), msg, Toast.LENGTH_LONG).show();

    }
}
