/**
 * Stand-in for the hongri multimedia demo AudioActivity: a "录音" screen with a hold-to-record button that records a
 * WAV file into files/Record. Views are built in code.
 */
package com.hongri.multimedia;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hongri.multimedia.audio.AudioModeManager;
import com.hongri.multimedia.audio.AudioRecordManager;
import com.hongri.multimedia.audio.state.RecordConfig;
import com.hongri.multimedia.audio.widget.AudioRecordView;
import com.hongri.multimedia.audio.widget.RecordButton;

import java.io.File;

public class AudioActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);

        AudioRecordView recordView = new AudioRecordView(this);
        recordView.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText("录音");
        title.setTextSize(20);
        title.setGravity(Gravity.CENTER);
        recordView.addView(title, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        RecordButton recordButton = new RecordButton(this);
        recordButton.setPadding(padding, padding, padding, padding);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = padding;
        recordView.addView(recordButton, buttonParams);

        setContentView(recordView);

        AudioModeManager.getInstance().init(this);
        RecordConfig config = new RecordConfig();
        config.setRecordDir(new File(getFilesDir(), "Record").getAbsolutePath());
        AudioRecordManager.getInstance().setContext(this);
        recordView.setRecordConfig(config);
    }
}
