/*
 * Drives the voiceprint screens. Each method sends a request through HttpRequestServer and reports
 * the outcome through toasts and three LiveData flags that the UI observes. checkAndSaveVocal
 * uploads a recording with the person id and optional location; checkXFApi and checkVocalXFApi set
 * checkAudioStatus, and RegisterXFApi sets registerAudioStatus. Only checkAndSaveVocal shows the
 * loading dialog, using the activity stored by setContext, so setContext must be called first. The
 * other methods dismiss whatever dialog is open when their response arrives. Flags are set with
 * postValue, so callbacks may run off the main thread.
 */
package com.elvivio.zjt.viewmodel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import cn.hutool.core.util.ObjectUtil;

import com.amap.api.location.AMapLocation;
import com.blankj.utilcode.util.GsonUtils;
import com.elvivio.zjt.model.AudioMode;
import com.elvivio.zjt.net.HttpRequestServer;
import com.elvivio.zjt.net.OkHttpException;
import com.elvivio.zjt.net.RequestParams;
import com.elvivio.zjt.net.intface.ResponseCallback;
import com.elvivio.zjt.utils.L;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommunicationLiaisonViewModel extends BaseViewModel {
    public CommunicationLiaisonViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Posted true after an upload with result 0 and false on a network failure; a non-zero result
     * posts nothing.
     */
    public MutableLiveData<Boolean> uploadAudioStatus = new MutableLiveData<>();
    /**
     * Posted true when checkXFApi or checkVocalXFApi gets result 0, and false when checkXFApi gets
     * result 1.
     */
    public MutableLiveData<Boolean> checkAudioStatus = new MutableLiveData<>();
    /**
     * Posted by RegisterXFApi: false for result 0 and true for result 1, which is the reverse of
     * the checkXFApi mapping.
     */
    public MutableLiveData<Boolean> registerAudioStatus = new MutableLiveData<>();

    /**
     * Activity used only to build the loading dialog in checkAndSaveVocal; it stays null until
     * setContext is called.
     */
    private Activity mContext;

    public void setContext(Activity mContext) {
        this.mContext = mContext;
    }

    public MutableLiveData<Boolean> getUploadAudioStatus() {
        return uploadAudioStatus;
    }

    public MutableLiveData<Boolean> getCheckAudioStatus() {
        return checkAudioStatus;
    }

    public MutableLiveData<Boolean> getRegisterAudioStatus() {
        return registerAudioStatus;
    }

    /**
     * 上传声纹
     *
     * @param userId
     * @param filePath
     */
    public void checkAndSaveVocal(String userId, String filePath, AMapLocation aMapLocation) {
        // The multipart request carries exactly one file, the recording at filePath.
        List<File> files = new ArrayList<>();
        File file = new File(filePath);
        files.add(file); // 将文件添加到 files 列表
        RequestParams params = new RequestParams();
        showLoading(mContext);
        params.put("personId", userId);
        if (aMapLocation != null) {
            // The address is the plain concatenation of province, city, district, street and POI
            // name, with no separators. Latitude goes in x and longitude in y.
            String locationStr = aMapLocation.getProvince() + aMapLocation.getCity() + aMapLocation.getDistrict() + aMapLocation.getStreet() + aMapLocation.getPoiName();
            params.put("x", "" + aMapLocation.getLatitude());
            params.put("y", "" + aMapLocation.getLongitude());
            params.put("address", "" + locationStr);
        }
        HttpRequestServer.postMultipartApi(params, files, new ResponseCallback() {
            @SuppressLint("CheckResult")
            @Override
            public void onSuccess(String responseObj) {
                dismissLoading();

                // The response is parsed into AudioMode, and result 0 means the upload succeeded.
                AudioMode userBean = GsonUtils.fromJson(responseObj, AudioMode.class);
                if (userBean.getResult() == 0) {
                    // The similarity score is shown only when the server returned one; the flag is
                    // posted either way.
                    if (ObjectUtil.isNotEmpty(userBean.getData().getScore())) {
                        ShowtToast("声纹比对相似度为：" + userBean.getData().getScore());
                    }
                    uploadAudioStatus.postValue(true);

                } else {
                    // On a non-zero result, the score is only logged and the server message is
                    // shown, leaving uploadAudioStatus unchanged.
                    if (userBean.getData() != null) {
                        if (ObjectUtil.isNotEmpty("" + userBean.getData().getScore())) {
                            userBean.getData().getScore();
                        }
                        L.e("" + userBean.getData().getScore());
                    }
                    ShowtToast(userBean.getMsg());
                }
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                // A failure posts false before closing the dialog and showing the error text.
                uploadAudioStatus.postValue(false);
                dismissLoading();
                ShowtToast(failuer.getEmsg());
            }
        });
    }


    /**
     * 讯飞语音接口--校验
     *
     * @param personId
     */

    public void checkVocalXFApi(String personId, Context context) {
        // Only the person id is sent; the reply is read as raw JSON, not through AudioMode.
        RequestParams params = new RequestParams();
        params.put("personId", personId);
        HttpRequestServer.getcheckVocalXFApi(params, new ResponseCallback() {
            @Override
            public void onSuccess(String s) {

                try {
                    dismissLoading();
                    L.e("------onSuccess------" + s);
                    // JSON errors are caught below and only printed, after the dialog has already
                    // been dismissed.
                    JSONObject jsonObject = new JSONObject(s);
                    // A body without a result field changes nothing. Result 0 posts true, and any
                    // other value shows the server's msg without posting.
                    if (jsonObject.has("result")) {
                        if (jsonObject.getInt("result") == 0) {
                            checkAudioStatus.postValue(true);

                        } else {
                            ShowtToast(jsonObject.getString("msg"));
                        }

                    }

                } catch (Exception j) {
                    j.printStackTrace();
                }
            }

            @Override
            public void onFailure(OkHttpException e) {
                // EMPTY_ERROR failures show a generic "request failed" message in place of the
                // exception text.
                if (e.getEcode() != OkHttpException.EMPTY_ERROR) {
                    ShowtToast(e.getEmsg());
                } else {
                    ShowtToast("请求失败");
                }
                dismissLoading();
            }
        });

    }

    /**
     * 讯飞语音接口--注册
     *
     * @param personId
     * @param filePath
     */
    public void AddXFApi(String personId, String filePath) {
        // Sends the person id, step "1" and the single recording file as a multipart request
        // through postXFMultipartApi.
        RequestParams params = new RequestParams();
        params.put("personId", personId);
        params.put("step", "1");

        List<File> files = new ArrayList<>();
        File file = new File(filePath);
        files.add(file); // 将文件添加到 files 列表

        HttpRequestServer.postXFMultipartApi(params, files, new ResponseCallback() {
            @Override
            public void onSuccess(String responseObj) {


            }

            @Override
            public void onFailure(OkHttpException failuer) {

            }
        });
    }

    public void RegisterXFApi(String personId, Context context) {
        RequestParams params = new RequestParams();
        params.put("personId", personId);

        HttpRequestServer.getRegisterXFApi(params, new ResponseCallback() {
            @Override
            public void onSuccess(String s) {
                try {
                    dismissLoading();
                    L.e("------onSuccess------" + s);
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.has("result")) {
                        // For example, {"result":1} posts true, meaning the person is registered;
                        // result 0 posts false, and other codes only show msg.
                        if (jsonObject.getInt("result") == 0) {
                            registerAudioStatus.postValue(false);
                        } else if (1 == jsonObject.getInt("result")) {
                            registerAudioStatus.postValue(true);
                        } else {
                            ShowtToast(jsonObject.getString("msg"));
                        }
                    }
                } catch (Exception j) {
                    j.printStackTrace();
                }
            }

            @Override
            public void onFailure(OkHttpException e) {
                // Same failure handling as checkVocalXFApi: the exception text, or a generic
                // message for EMPTY_ERROR.
                if (e.getEcode() != OkHttpException.EMPTY_ERROR) {
                    ShowtToast(e.getEmsg());
                } else {
                    ShowtToast("请求失败");
                }
                dismissLoading();
            }
        });
    }


    /**
     * 讯飞语音接口---是否注册
     */
    public void checkXFApi(String personId, Context context) {
        RequestParams params = new RequestParams();
        params.put("personId", personId);
        HttpRequestServer.getcheckXFApi(params, new ResponseCallback() {
            @Override
            public void onSuccess(String s) {
                try {
                    dismissLoading();
                    L.e("------onSuccess------" + s);
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.has("result")) {
                        // Result 0 posts true and result 1 posts false to checkAudioStatus; any
                        // other code shows the server message.
                        if (jsonObject.getInt("result") == 0) {
                            checkAudioStatus.postValue(true);
                        } else if (1 == jsonObject.getInt("result")) {
                            checkAudioStatus.postValue(false);
                        } else {
                            ShowtToast(jsonObject.getString("msg"));
                        }

                    }

                } catch (Exception j) {
                    j.printStackTrace();
                }
            }

            @Override
            public void onFailure(OkHttpException e) {
                // Same failure handling as the other status queries; the dialog is dismissed last.
                if (e.getEcode() != OkHttpException.EMPTY_ERROR) {
                    ShowtToast(e.getEmsg());
                } else {
                    ShowtToast("请求失败");
                }
                dismissLoading();
            }
        });
    }



}
