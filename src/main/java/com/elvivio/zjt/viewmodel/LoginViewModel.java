package com.elvivio.zjt.viewmodel;

import android.app.Application;
import android.os.Build;
import android.util.Log;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.elvivio.zjt.App;
import com.elvivio.zjt.im.IMManager;
import com.elvivio.zjt.model.LoginInfoModel;
import com.elvivio.zjt.net.HttpRequestServer;
import com.elvivio.zjt.net.OkHttpException;
import com.elvivio.zjt.net.RequestParams;
import com.elvivio.zjt.net.intface.ResponseCallback;
import com.elvivio.zjt.utils.Base64CodingUtils;
import com.elvivio.zjt.utils.DeviceIdUtils;
import com.elvivio.zjt.utils.L;
import com.elvivio.zjt.utils.ToastUtils;

import io.rong.imkit.model.RErrorCode;
import io.rong.imkit.model.ResultCallback;
import io.rong.imlib.RongIMClient;

public class LoginViewModel extends BaseViewModel {

    private IMManager imManager;
    public LoginViewModel(Application application) {
        super(application);
        imManager = IMManager.getInstance();
    }

    public void login(String username, String password) {
        String meid = DeviceUtils.getUniqueDeviceId();

        String newPassword = Base64CodingUtils.setEncryption(password);

        RequestParams params = new RequestParams();
        params.put("username", username);
        params.put("password", newPassword);

        params.put("deviceModel", Build.BRAND);
        params.put("deviceName", Build.MODEL);
        params.put("meid", meid);
        params.put("mac", DeviceIdUtils.getNewMac());
        params.put("clientVersion", AppUtils.getAppVersionName());

        HttpRequestServer.postLoginApi(params, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                final LoginInfoModel result = GsonUtils.fromJson(response, LoginInfoModel.class);
                if (result != null) {
                    if (result.getCode() == 200) {
                        /* 此处要先对token 进行存储 */
                        L.e(response);

                        App.getContext().getSharedPreferencesUtil().putString("loginToken", result.getPortaltoken());

                        App.getContext().getSharedPreferencesUtil().putString("loginUserInfo",GsonUtils.toJson(result.getUser()));

                        //登录成功融云功能
                        if (ObjectUtils.isNotEmpty(result.getImToken())) {
                            String rong_cloud_token = result.getImToken();
                            L.e("-----getCurrentConnectionStatus-----",RongIMClient.getInstance().getCurrentConnectionStatus().getMessage());
                            imManager.connectIM(rong_cloud_token, true, new ResultCallback<String>() {
                                @Override
                                public void onSuccess(String s) {
                                    result.getUser().setConnectSuccess(true);
                                    App.getContext().getSharedPreferencesUtil().putString("loginUserInfo",GsonUtils.toJson(result.getUser()));
                                }
                                @Override
                                public void onError(RErrorCode rErrorCode) {

                                }
                            });
                        }
                    } else {
                        ToastUtils.showNormalToast(result.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(OkHttpException e) {
                Log.e("TAG", "请求失败=" + e.getEmsg());
                if (e.getEcode() == OkHttpException.NETWORK_ERROR || e.getEcode() == OkHttpException.TIMEOUT_ERROR || e.getEcode() == 500) {
                    ToastUtils.showNormalToast(e.getEmsg());
                }
            }
        });
    }

    /**
     * 获取在矫人员数据
     */
    public void getUserData(){
        RequestParams params = new RequestParams();
        params.put("orgId", "8183");
        params.put("offset", "0");
        params.put("limit", "10");

        HttpRequestServer.getInCorrectivePersonnelApi(params, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onFailure(OkHttpException e) {

            }
        });
    }
}
