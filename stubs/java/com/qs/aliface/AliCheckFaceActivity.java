/**
 * Stand-in for the aliface AliCheckFaceActivity. The real one runs Alibaba's face-verification service against the
 * photo in the "userHead" extra; that service is not rebuilt here. This screen only shows the photo address it was
 * given and does no matching, so it never reports success: backing out (or the back button) gives RESULT_CANCELED.
 */
package com.qs.aliface;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AliCheckFaceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        String userHead = getIntent().getStringExtra("userHead");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText("人脸认证");
        title.setTextSize(20);
        title.setGravity(Gravity.CENTER);
        root.addView(title, matchWidth());

        TextView head = new TextView(this);
        head.setText("认证照片：" + (userHead != null ? userHead : ""));
        head.setPadding(0, padding, 0, padding);
        root.addView(head, matchWidth());

        TextView note = new TextView(this);
        note.setText("人脸认证服务不可用");
        root.addView(note, matchWidth());

        Button back = new Button(this);
        back.setText("返回");
        back.setOnClickListener(v -> finish());
        root.addView(back, matchWidth());

        setContentView(root);
    }

    private static LinearLayout.LayoutParams matchWidth() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
