package com.elvivio.zjt;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.blankj.utilcode.util.Utils;
import com.elvivio.zjt.im.IMManager;
import com.elvivio.zjt.model.EventBusMessage;
import com.elvivio.zjt.utils.L;
import com.elvivio.zjt.utils.SharedPreferencesUtil;

import org.greenrobot.eventbus.EventBus;

public class App extends Application {
    private static App context;
    private SharedPreferencesUtil sharedPreferencesUtil;
    private int startedActivities = 0;//处于前台的页面数

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        Utils.init(this);
        sharedPreferencesUtil = new SharedPreferencesUtil(this);
        IMManager.getInstance().init(this);
        initCloudChannel();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                if (startedActivities++ == 0) {//切换到前台
                    EventBus.getDefault().post(new EventBusMessage("appstatemonitor", "true"));
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (--startedActivities == 0) {//切换到后台
                    EventBus.getDefault().post(new EventBusMessage("appstatemonitor", "false"));
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /** 注册阿里云推送，保存推送设备 id */
    private void initCloudChannel() {
        PushServiceFactory.getCloudPushService().register(this, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                sharedPreferencesUtil.putString("action_ali_devicId", PushServiceFactory.getCloudPushService().getDeviceId());
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                L.e("推送注册失败", errorCode + " " + errorMessage);
            }
        });
    }

    public static App getContext() {
        return context;
    }

    public SharedPreferencesUtil getSharedPreferencesUtil() {
        return sharedPreferencesUtil;
    }
}
