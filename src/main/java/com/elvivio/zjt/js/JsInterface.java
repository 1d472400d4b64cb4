package com.elvivio.zjt.js;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;

import cn.hutool.core.util.ObjectUtil;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.elvivio.zjt.App;
import com.elvivio.zjt.im.IMManager;
import com.elvivio.zjt.model.EventBusMessage;
import com.elvivio.zjt.model.LoginModel;
import com.elvivio.zjt.ui.activity.CommunicationLiaisonActivity;
import com.elvivio.zjt.ui.activity.CorrectUserListActivity;
import com.elvivio.zjt.ui.activity.IMActivity;
import com.elvivio.zjt.ui.activity.StaffUserListActivity;
import com.elvivio.zjt.utils.AppUtils;
import com.elvivio.zjt.utils.CacheDataManager;
import com.elvivio.zjt.utils.L;
import com.elvivio.zjt.utils.PhoneInfoUtils;
import com.elvivio.zjt.viewmodel.CommunicationLiaisonViewModel;
import com.elvivio.zjt.viewmodel.HomeViewModel;

import io.rong.imkit.model.RErrorCode;
import io.rong.imkit.model.ResultCallback;
import io.rong.imlib.RongIMClient;

import org.greenrobot.eventbus.EventBus;

public class JsInterface {

    private  Activity context;
    private HomeViewModel homeViewModel;
    private CommunicationLiaisonViewModel liaisonViewModel;
    public static String locationType="";

    public JsInterface(Context context) {
        this.context = (Activity) context;
        homeViewModel = new HomeViewModel(App.getContext());
        liaisonViewModel = new CommunicationLiaisonViewModel(App.getContext());
    }
    //位置上报并签到
    @JavascriptInterface
    public void locationAddress(String location) {
        if (ObjectUtils.isNotEmpty(location)){
            L.e(location);
            App.getContext().getSharedPreferencesUtil().putString("action_is_sign_location","action_sign_location");
            EventBus.getDefault().post(new EventBusMessage("action_get_sign_location"));
        }
    }
    //位置上报
    @JavascriptInterface
    public void locationAddress() {
        L.e("没有参数");
        App.getContext().getSharedPreferencesUtil().putString("action_is_sign_location","action_up_location");
        EventBus.getDefault().post(new EventBusMessage("action_get_sign_location"));
    }
    //登录
    @JavascriptInterface
    public void getLoginInfo(String jsLoginData) {
        loginOutIM();//登录之前先退出IM
        if (ObjectUtils.isNotEmpty(jsLoginData)) {
            L.e("--------jsLoginData-------");
            App.getContext().getSharedPreferencesUtil().putString("loginUserInfo", "");
            App.getContext().getSharedPreferencesUtil().putString("loginUserInfo", jsLoginData);
            App.getContext().getSharedPreferencesUtil().putBoolean("login_state", true);
            LoginModel loginData = GsonUtils.fromJson(jsLoginData, LoginModel.class);
            if (ObjectUtils.isNotEmpty(loginData)) {
                if (loginData.getLoginUser().getUserType()==3){
                    EventBus.getDefault().post(new EventBusMessage("authorization","",loginData));
                }
                if (IMManager.getInstance().getConnectStatus() != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                    connectIM("login");
                }
            }
        }

    }

    /**
     * 注销用户的登录
     */
    @JavascriptInterface
    public void loginOutIM() {
        L.e("退出登录");
        IMManager.getInstance().logout();
        App.getContext().getSharedPreferencesUtil().putBoolean("login_state", false);
        App.getContext().getSharedPreferencesUtil().putString("loginUserInfo", "");
        App.getContext().getSharedPreferencesUtil().putString("action_is_sign_location", "");//清除签到数据
    }

    //返回 设备id@推送设备id
    @JavascriptInterface
    public String getDeviceIdAndPushToken() {
        String aliyunDeviceToken = App.getContext().getSharedPreferencesUtil().getString("action_ali_devicId","");
        L.e("-------token--------",aliyunDeviceToken);
        return PhoneInfoUtils.getDeviceId()+"@"+aliyunDeviceToken;
    }

    //关闭Notify详情页面
    @JavascriptInterface
    public void closeNotifyPage(){
        EventBus.getDefault().post(new EventBusMessage("action_close_Notify_Activity"));
    }

    //进入会话列表
    @JavascriptInterface
    public void toIMConversationList() {
        Log.e("--idpGetMark------", "toIMConversationList");
        Intent intent = new Intent();
        intent.setClass(context, IMActivity.class);
        context.startActivity(intent);
    }

    //进入用户列表
    @JavascriptInterface
    public void toUserList() {
        LoginModel loginModel = GsonUtils.fromJson(App.getContext().getSharedPreferencesUtil().
                getString("loginUserInfo", ""), LoginModel.class);
        if (ObjectUtils.isEmpty(loginModel)) {//没有登录信息
            return;
        }
        Intent intent = new Intent();
        if (loginModel.getLoginUser().getUserType() == 1) { //工作人员
            intent.setClass(context, StaffUserListActivity.class);
        } else if (loginModel.getLoginUser().getUserType() == 2) {//进入安置帮教人员列表

        } else if (loginModel.getLoginUser().getUserType() == 3) {//社区矫正人员
            intent.setClass(context, CorrectUserListActivity.class);
        }
        if (intent.getComponent() != null) {//安置帮教人员还没有列表
            context.startActivity(intent);
        }
        Log.e("--idpGetMark------", "toIMConversationList");
    }

    //联系工作人员/视频联系
    @JavascriptInterface
    public void contactUser() {
        if (ObjectUtil.isNotEmpty(getUserData())){
            Intent intent = new Intent(context, CommunicationLiaisonActivity.class);
            context.startActivity(intent);
        }

    }

    //上传录音文件
    @JavascriptInterface
    public void reportAudioFile() {
        if (ObjectUtil.isNotEmpty(getUserData())){
            Intent intent = new Intent(context, CommunicationLiaisonActivity.class);
            context.startActivity(intent);
        }

    }

    /**
     * 检测版本
     */
    @JavascriptInterface
    public void checkUpdateVersion() {
        Log.e("--checkUpdateVersion--","检查版本");
        EventBus.getDefault().post(new EventBusMessage("action_check_update_version"));
    }

    /**
     * 获取安装包的的版本号
     */
    @JavascriptInterface
    public String getAPPPackageName() {
        Log.e("--getAPPPackageName--", App.getContext().getPackageName());
        return "v"+AppUtils.getVersionName(App.getContext());
    }

    /**
     * #描述 下载文件
     */
    @JavascriptInterface
    public void downloadFile(String fileUrl) {
        homeViewModel.DownloadFile(fileUrl,"H5");
        Log.e("--fileUrl------", fileUrl);
    }

    /**
     * #描述 通知图片位置上报结果
     */
    @JavascriptInterface
    public void upImageReportingPositionResult() {
        Log.e("--PositionResult------", "sssss");
        EventBus.getDefault().post(new EventBusMessage("action_upimage_reporting_positionresult"));
    }

    /**
     * #描述 获取当前缓存
     */
    @JavascriptInterface
    public String getCacheSize() throws Exception {
        Log.e("--获取缓存大小--", CacheDataManager.getTotalCacheSize(App.getContext()) + "");
        Log.e("--获取缓存大小--", CacheDataManager.getTotalCacheSizeLong(App.getContext()) + "");
        return CacheDataManager.getTotalCacheSize(App.getContext());
    }

    /**
     * #描述 清除缓存
     */
    @JavascriptInterface
    public boolean clearCacheData() throws Exception {
        EventBus.getDefault().post(new EventBusMessage("action_clear_cache_data"));
        return CacheDataManager.clearAllCache(App.getContext());
    }

    /**
     * #描述 获取登录用户数据
     */
    private LoginModel.LoginUserBean getUserData() {
        LoginModel loginData = GsonUtils.fromJson(App.getContext().
                getSharedPreferencesUtil().
                getString("loginUserInfo", ""), LoginModel.class);
        return ObjectUtils.isNotEmpty(loginData) ? loginData.getLoginUser() : null;
    }

    private void connectIM(String connectIMType) {
        LoginModel loginData = GsonUtils.fromJson(App.getContext().getSharedPreferencesUtil().getString("loginUserInfo", ""), LoginModel.class);
        String token = ObjectUtils.isNotEmpty(loginData) ? loginData.getImToken() : "";
        IMManager.getInstance().connectIM(token, true, new ResultCallback<String>() {
            @Override
            public void onSuccess(String id) {
                String portraitUri = ObjectUtil.isNotEmpty(loginData.getLoginUser().getPhoto()) ? loginData.getLoginUser().getPhoto().toString() : "";
                String name = ObjectUtils.isNotEmpty(loginData.getLoginUser().getRealname()) ? loginData.getLoginUser().getRealname() : loginData.getLoginUser().getUsername();
                IMManager.getInstance().infoProvider().refreshUserData(id, name, portraitUri);
                L.e("-------connectIM-----头像---" + IMManager.getInstance().infoProvider().getIMUserData(id).getPortraitUri().getPath() + "-----name------" + IMManager.getInstance().infoProvider().getIMUserData(id).getName());
                if (connectIMType.equals("toIMConversation")) {
                    //进入聊天列表界面
                    Intent intent = new Intent();
                    intent.setClass(context, IMActivity.class);
                    context.startActivity(intent);
                }

            }

            @Override
            public void onError(RErrorCode e) {
                if (e.getCode() == RongIMClient.ConnectionErrorCode.RC_CONN_TOKEN_EXPIRE.getValue()) {
                    EventBus.getDefault().post(new EventBusMessage("reLogin"));
                    L.e(TAG, " Token 无效--" + e);
                } else if (e.getCode() == RongIMClient.ConnectionErrorCode.RC_CONNECT_TIMEOUT.getValue()) {
                    L.e(TAG, "链接超时--" + e);
                } else {
                    L.e(TAG, "其他错误--" + e);
                }
            }
        });
    }
    private final String TAG = JsInterface.class.getName();
}
