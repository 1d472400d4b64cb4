/**
 * Stand-in for the hongri multimedia RecordButton: hold to record. Pressing starts AudioRecordManager, releasing
 * finishes the recording, and a cancelled touch cancels it.
 */
package com.hongri.multimedia.audio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import com.hongri.multimedia.audio.AudioRecordManager;

public class RecordButton extends TextView {

    private static final String RECORDING_TEXT = "松开结束";

    private CharSequence idleText;

    public RecordButton(Context context) {
        this(context, null);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) {
            setText("按住录音");
        }
        if (attrs == null) {
            setGravity(Gravity.CENTER);
        }
        idleText = getText();
        setClickable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                setText(RECORDING_TEXT);
                AudioRecordManager.getInstance().start();
                return true;
            case MotionEvent.ACTION_UP:
                setPressed(false);
                setText(idleText);
                AudioRecordManager.getInstance().stop();
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                setText(idleText);
                AudioRecordManager.getInstance().cancel();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
