package com.elvivio.zjt.net.intface;

import com.elvivio.zjt.net.OkHttpException;

/**
 * 请求回调，在主线程执行
 */
public interface ResponseCallback {
    void onSuccess(String response);

    void onFailure(OkHttpException e);
}
