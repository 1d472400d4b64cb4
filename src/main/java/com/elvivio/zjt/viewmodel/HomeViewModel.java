package com.elvivio.zjt.viewmodel;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.elvivio.zjt.App;
import com.elvivio.zjt.common.Constants;
import com.elvivio.zjt.common.InterfaceFinals;
import com.elvivio.zjt.dialog.ProgessDialog;
import com.elvivio.zjt.im.IMManager;
import com.elvivio.zjt.model.EventBusMessage;
import com.elvivio.zjt.model.LoginModel;
import com.elvivio.zjt.model.UserDetailsJWTModel;
import com.elvivio.zjt.model.UserDetailsXJTModel;
import com.elvivio.zjt.model.UserDetailsZJTModel;
import com.elvivio.zjt.net.HttpRequestServer;
import com.elvivio.zjt.net.OkHttpException;
import com.elvivio.zjt.net.RequestParams;
import com.elvivio.zjt.net.intface.ResponseCallback;
import com.elvivio.zjt.utils.AppUtils;
import com.elvivio.zjt.utils.DeviceIdUtils;
import com.elvivio.zjt.utils.L;
import com.elvivio.zjt.utils.ToastUtils;

import io.rong.imkit.manager.UnReadMessageManager;
import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class HomeViewModel extends BaseViewModel {

    private Context mContext;
    public MutableLiveData<Integer> activeResult = new MutableLiveData<Integer>();

    private MutableLiveData<Boolean> initFinished = new MutableLiveData<>();

    private MutableLiveData<Integer> unReadNum = new MutableLiveData<>();
    private MutableLiveData<File> localFile = new MutableLiveData<>();

    private IMManager imManager;

    private int PAGE_SIZE = 10;
    private Conversation.ConversationType[] conversationTypes;
    static ProgessDialog progessDialog;
    public HomeViewModel(Application application) {
        super(application);
        this.mContext = application;
        imManager = IMManager.getInstance();
        conversationTypes = new Conversation.ConversationType[]{Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP, Conversation.ConversationType.SYSTEM, Conversation.ConversationType.PUBLIC_SERVICE,Conversation.ConversationType.APP_PUBLIC_SERVICE};
        imManager.addUnReadMessageCountChangedObserver(observer, conversationTypes);
    }

    private int unreadMessageNum = 0;

    UnReadMessageManager.IUnReadMessageObserver observer = new UnReadMessageManager.IUnReadMessageObserver() {
        @Override
        public void onCountChanged(int i) {
                unreadMessageNum = i;
                unReadNum.postValue(unreadMessageNum);
            L.e("----UnReadMessageManager-----" + unreadMessageNum);
        }
    };

    public LiveData<Integer> getUnReadNum() {
        return unReadNum;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        UnReadMessageManager.getInstance().removeObserver(observer);
    }


    /**
     * 检查app版本
     */
    public void getCheckVersionName() {
        RequestParams params = new RequestParams();
        params.put("appversion", AppUtils.getVersionName(mContext));
        HttpRequestServer.getCheckVersionNumber(params, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                String data = JSONObject.parseObject(response).get("result").toString();
                L.e(response);
                EventBus.getDefault().post(new EventBusMessage("appversion", data));
            }

            @Override
            public void onFailure(OkHttpException e) {


            }

        });
    }

    public void checkAndSaveVocal(String id, String filepath, AMapLocation aMapLocation) {
        List<File> list = new ArrayList<>();
        list.add(new File(filepath));

        RequestParams params = new RequestParams();
        params.put("personId", id);
        if (aMapLocation != null) {
            String result = aMapLocation.getProvince() +aMapLocation.getCity() + aMapLocation.getDistrict() + aMapLocation.getStreet() + aMapLocation.getPoiName();
            params.put("x", aMapLocation.getLatitude() + "");
            params.put("y", aMapLocation.getLongitude() + "");
            params.put("address", result);
        }
        HttpRequestServer.postMultipartApi(params, list, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onFailure(OkHttpException e) {
            }
        });
    }

    /**
     * 上报位置
     */
    public void uploadReportingPosition(String personid, String orgId, AMapLocation aMapLocation) {
        OkHttpClient client = new OkHttpClient();
        RequestParams params = new RequestParams();
        params.put("personId", personid);
        params.put("orgId", orgId);

        if (aMapLocation != null) {
            String result = aMapLocation.getProvince() + aMapLocation.getCity() + aMapLocation.getDistrict() + aMapLocation.getStreet() + aMapLocation.getPoiName();
            params.put("latitude", aMapLocation.getLatitude() + "");
            params.put("longitude", aMapLocation.getLongitude() + "");
            params.put("locAddress", result);
            MultipartBody body = new MultipartBody.Builder()
                    .addFormDataPart("personId", personid)
                    .addFormDataPart("orgId", orgId)
                    .addFormDataPart("latitude", aMapLocation.getLatitude() + "")
                    .addFormDataPart("longitude", aMapLocation.getLongitude() + "")
                    .addFormDataPart("locAddress", result)
                    .build();

            Request request = new Request.Builder()
                    .url(InterfaceFinals.getInterFaceUrl(2) + "/sfjzapp/ReportingPosition/insert.do")
                    .post(body)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("TAG", "onFailure: " + e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Log.e("TAG", "onResponse: " + response.body().string());
                }
            });
        }
    }

    public MutableLiveData<File> getDownloadFile(){
     return localFile;
    }

    public void DownloadFile(String downloadUrl, String type) {
        String fileName;
        if (ObjectUtil.isNotEmpty(downloadUrl)) {
            fileName = splitString(downloadUrl);
        } else {
            fileName = "";
        }

        L.e("------filePath-------" + fileName);
        if (ObjectUtil.isNotEmpty(fileName)) {
            if (ObjectUtil.isNotEmpty(checkFile(fileName))) {
                postDownloadFile(checkFile(fileName).getPath());
                localFile.postValue(checkFile(fileName));
                return;
            }
        }

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(downloadUrl)
                .get()
                .build();
        // 1. 请求会话
        Call call = client.newCall(request);
        // 2. 加入队列  异步操作
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 请求失败
                Log.e("TAG", "onFailure: " + call.toString());
                ToastUtils.showNormalToast("下载失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {//服务器返回错误时不保存
                    response.close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                InputStream is = response.body().byteStream();
                // 定义存储路径
                String dirName = Constants.Download_File_path;
                File dir = new File(dirName);
                if (!dir.exists()) {
                    // 创建文件夹
                    dir.mkdirs();
                }
                // 定义文件存储路径
                File file = new File(dirName, fileName);
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    // 定义缓冲区
                    byte[] buffer = new byte[128];
                    // 定义接受长度
                    int len = 0;
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                        Log.e("TAG", "onResponse: " + len);
                    }
                    fos.flush();
                } catch (IOException e) {//下载中断时删除不完整的文件
                    file.delete();
                    onFailure(call, e);
                    return;
                } finally {
                    fos.close();
                    is.close();
                }
                if (type.equals("H5")) {
                    postDownloadFile(file.getPath());
                }
                localFile.postValue(file);

                L.e("-----onSuccess-filePath-------" + file.getPath());
            }
        });

    }

    private void postDownloadFile(String filePath) {
        EventBus.getDefault().post(new EventBusMessage("action_download_file", filePath));
    }

    private String splitString(String str) {
        int index = str.lastIndexOf("/"); // 查找最后一个斜杠的位置
        char[] name = str.toCharArray();
        return String.copyValueOf(name, index + 1, name.length - index - 1);
    }


    private File checkFile(String filePathName) {
        ArrayList<File> fileList = getAllDataFileName(Constants.Download_File_path);
        if (ObjectUtils.isNotEmpty(fileList)) {
            for (File file : fileList) {
                if (filePathName.equals(file.getName())) {
                    return file;
                }
            }
        }
        return null;
    }

    /**
     * 获取目录下所有文件
     */
    public ArrayList<File> getAllDataFileName(String path) {
        ArrayList<File> list = new ArrayList<>();
        File file = new File(path);
        //集合files包含该目录下所有文件/文件夹对象
        File[] files = file.listFiles();
        if (files == null) {
            return list;
        }
        for (int i = 0; i < files.length; i++) {
            //判断该对象是否为一个文件 而非文件夹
            if (files[i].isFile()) {
                list.add(files[i]);
            }
        }
        return list;
    }

    /**
     * 获取用户详情(appType=jwt/zjt/xjt)并刷新融云用户信息缓存
     */
    public void getAppUserDetails(String userId, String appType) {
        RequestParams params = new RequestParams();
        params.put("appType", appType);
        params.put("userId", userId);

        HttpRequestServer.getAppUserDetails(params, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                L.e("------onSuccess------" + response);

                try {
                    UserInfo userInfo = null;
                    if (appType.equals("jwt")) {
                        UserDetailsJWTModel result = GsonUtils.fromJson(response, UserDetailsJWTModel.class);
                        if (result.getResult() == 0 && result.getData().getUser() != null) {
                            String headimg = "";
                            String username = "";
                            if (ObjectUtil.isNotNull(result.getData().getUser().getPhotofile())) {
                                headimg = result.getData().getUser().getPhotofile();
                            }

                            if (ObjectUtil.isNotNull(result.getData().getUser().getRealname())) {
                                username = result.getData().getUser().getRealname();
                            }
                             userInfo = new UserInfo(userId, username, Uri.parse(headimg));
                            L.e("------onSuccess--- jwt--- name" + username);
                            RongUserInfoManager.getInstance().refreshUserInfoCache(userInfo);

                            L.e("------onSuccess--- jwt---" + RongUserInfoManager.getInstance().getUserInfo(userId).getName());
                        }
                    } else if (appType.equals("zjt")) {
                        UserDetailsZJTModel result = GsonUtils.fromJson(response, UserDetailsZJTModel.class);
                        if (result.getResult() == 0 && result.getData().getPerson() != null) {
                            String headimg = "";
                            String username = "";
                            if (ObjectUtil.isNotNull(result.getData().getPerson().getPhotofile())) {
                                headimg = result.getData().getPerson().getPhotofile();
                            }

                            if (ObjectUtil.isNotNull(result.getData().getPerson().getName())) {
                                username = result.getData().getPerson().getName();
                            }
                            userInfo = new UserInfo(userId, username, Uri.parse(headimg));
                            L.e("------onSuccess--- zjt---name" + username);
                            RongUserInfoManager.getInstance().refreshUserInfoCache(userInfo);
                            L.e("------onSuccess--- zjt---" + RongUserInfoManager.getInstance().getUserInfo(userId).getName());
                        }
                    } else if (appType.equals("xjt")) {
                        UserDetailsXJTModel result = GsonUtils.fromJson(response, UserDetailsXJTModel.class);
                        if (result.getResult() == 0 && result.getData().getCorrectGrou() != null) {
                            String headimg = "";
                            String username = "";
                            if (ObjectUtil.isNotNull(result.getData().getCorrectGrou().getPhotofile())) {
                                headimg = result.getData().getCorrectGrou().getPhotofile();
                            }

                            if (ObjectUtil.isNotNull(result.getData().getCorrectGrou().getName())) {
                                username = result.getData().getCorrectGrou().getName();
                            }
                            userInfo = new UserInfo(userId, username, Uri.parse(headimg));
                            L.e("------onSuccess--- XJT---name" + username);
                            RongUserInfoManager.getInstance().refreshUserInfoCache(userInfo);
                            L.e("------onSuccess--- XJT---" + RongUserInfoManager.getInstance().getUserInfo(userId).getName());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }


            }

            @Override
            public void onFailure(OkHttpException e) {
                if (e.getEcode() != OkHttpException.EMPTY_ERROR) {
                    ShowtToast(e.getEmsg());
                } else {
                    ShowtToast("请求失败");
                }
            }

        });
    }

    public void postAPPLog(String json) {
        RequestParams params = new RequestParams();
        JSONObject.parseObject(json);
        params.put("jsons", json);
        L.e("-----postAPPLog---" + json);
        HttpRequestServer.postAppLog(params, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                L.e("----postAPPLog----S----" + response);
            }

            @Override
            public void onFailure(OkHttpException e) {
                L.e("----postAPPLog----F----" + e.getEmsg());
            }
        });
    }

    public void setLogParams(String action, String content) {
        Map<String, Object> params = new HashMap<>();
        LoginModel loginModel = GsonUtils.fromJson(App.getContext().getSharedPreferencesUtil().getString("loginUserInfo", ""), LoginModel.class);
        params.put("Android_v", DeviceIdUtils.getDeviceAndroidVersion());
        params.put("phone_type", DeviceIdUtils.getDeviceBrand());
        params.put("app_version", AppUtils.getVersionName(mContext));
        if (ObjectUtils.isNotEmpty(loginModel)) {
            params.put("userName", loginModel.getLoginUser().getUsername());
            params.put("userCard", loginModel.getLoginUser().getIdCard());
        }
        params.put("event_name", action);
        params.put("event_details", content);
        String mParam = GsonUtils.toJson(params).trim();
        L.e("-----postAPPLog--json-", JSON.toJSONString(params));
        postAPPLog(mParam);
    }
}
