/**
 * Stand-in for Aliyun push's AndroidPopupActivity: the activity a push notification opens. The push service itself is
 * not rebuilt. onCreate reads the notification from the Intent -- String extras "title" and "summary", every other
 * String extra into a map -- and hands it to onSysNoticeOpened.
 */
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public abstract class AndroidPopupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = null;
        String summary = null;
        Map<String, String> extraMap = new HashMap<>();
        Bundle extras = getIntent() != null ? getIntent().getExtras() : null;
        if (extras != null) {
            for (String key : extras.keySet()) {
                @SuppressWarnings("deprecation")
                Object value = extras.get(key);
                if (!(value instanceof String)) {
                    continue;
                }
                if ("title".equals(key)) {
                    title = (String) value;
                } else if ("summary".equals(key)) {
                    summary = (String) value;
                } else {
                    extraMap.put(key, (String) value);
                }
            }
        }
        onSysNoticeOpened(title, summary, extraMap);
    }

    /** Called from onCreate with the opened notification. */
    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap);
}
