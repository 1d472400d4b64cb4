/*
 * Receives a tapped system push notification and restarts the home screen as a fresh task, passing
 * the notification's "notify_url" extra along. It then closes itself.
 */
package com.elvivio.zjt.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.elvivio.zjt.HomeActivity;

import java.util.Map;

public class PopupPushActivity extends AndroidPopupActivity {

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onSysNoticeOpened(String title, String summary,Map<String,String> extraMap) {
        //打开应用并进入通知详情
        Intent intent = new Intent(this, HomeActivity.class);
        // Map.get returns null for a missing key, and that null is stored as the extra.
        intent.putExtra("notify_url", extraMap.get("notify_url"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);//主页是 singleTask，运行中时重新启动才会读取通知
        startActivity(intent);
        // Finishing keeps this pass-through screen out of the back stack.
        finish();
    }
}
