/**
 * Stand-in for the hongri multimedia AudioRecordView: the vertical container of the recording UI (its children, such
 * as a RecordButton, come from the layout). setRecordConfig() makes the config the one AudioRecordManager records with.
 */
package com.hongri.multimedia.audio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.hongri.multimedia.audio.AudioRecordManager;
import com.hongri.multimedia.audio.state.RecordConfig;

public class AudioRecordView extends LinearLayout {

    public AudioRecordView(Context context) {
        this(context, null);
    }

    public AudioRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        if (attrs == null) {
            setGravity(Gravity.CENTER_HORIZONTAL);
        }
    }

    public void setRecordConfig(RecordConfig config) {
        AudioRecordManager.getInstance().setCurrentConfig(config);
    }
}
