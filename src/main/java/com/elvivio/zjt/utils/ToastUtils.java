package com.elvivio.zjt.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.elvivio.zjt.App;

/**
 * 提示，可在任意线程调用
 */
public class ToastUtils {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void showNormalToast(String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(App.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
