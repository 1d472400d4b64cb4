package com.elvivio.zjt.ui.activity;

import android.os.Bundle;
import android.os.PersistableBundle;

import com.alibaba.sdk.android.push.AndroidPopupActivity;

import java.util.Map;

public class PopupPushActivity extends AndroidPopupActivity {

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onSysNoticeOpened(String title, String summary,Map<String,String> extraMap) {
    }
}
