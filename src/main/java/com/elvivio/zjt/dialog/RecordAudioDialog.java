/*
 * Shows a bottom-anchored, half-dimmed dialog that holds a recording view, and sets up the shared
 * AudioRecordManager singleton for it. When the view is created, initConfig builds a 16 kHz,
 * 16-bit PCM, MP3 RecordConfig that writes under the app files directory. It hands that one config
 * to both the manager and the view, and registers state and sound-size listeners on the manager. A
 * finished recording's path goes to the caller's setOnDismissListener callback, and every
 * dismissal sends the string "cancel" through the same callback. setContent only takes effect if
 * it is called before the view is created.
 */
package com.elvivio.zjt.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.hongri.multimedia.audio.AudioModeManager;
import com.hongri.multimedia.audio.AudioRecordManager;
import com.hongri.multimedia.audio.listener.RecordSoundSizeListener;
import com.hongri.multimedia.audio.listener.RecordStateListener;
import com.hongri.multimedia.audio.state.AudioRecordStatus;
import com.hongri.multimedia.audio.state.RecordConfig;
import com.hongri.multimedia.audio.widget.AudioRecordView;
import com.hongri.multimedia.audio.widget.RecordButton;
import com.elvivio.zjt.App;
import com.elvivio.zjt.R;

import java.io.File;

public class RecordAudioDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Fully qualified class name, used as the log tag by every Log call in the listeners.
     */
    private String TAG = RecordAudioDialog.class.getName();
    private AudioRecordView audioRecordView;
    private RecordConfig recordConfig;

    private TextView recordTime;
    /**
     * Context used for the files directory and for the recording manager; onCreateView falls back
     * to getContext() when setContent was not called.
     */
    private Context mContext;
    private RecordButton recordBtn;

    public void setContent(Context mContext) {
        this.mContext = mContext;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_record_audio, container, false);
        audioRecordView = view.findViewById(R.id.recordLayout);
        recordBtn = view.findViewById(R.id.recordBtn);
        recordTime = view.findViewById(R.id.recordTime);

        // Initialised with the application context, independent of mContext.
        AudioModeManager.getInstance().init(App.getContext());
        if (mContext == null) {//系统重建的弹窗没有经过 setContent
            mContext = getContext();
        }
        // Must follow the fallback above, because initConfig calls mContext.getFilesDir() and a
        // null context would fail here.
        initConfig();
        // The view and the manager share this one config object.
        audioRecordView.setRecordConfig(recordConfig);
        // Window feature requests must come before the dialog's content is set, which
        // DialogFragment does only after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Clearing both the window background and the decor view colour leaves only the inflated
        // layout visible over the dim.
        getDialog().getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);

        Window window = getDialog().getWindow();
        getDialog().getWindow().setDimAmount(0.5f);
        // Full width, height sized to the layout, anchored to the bottom edge and centred
        // horizontally.
        WindowManager.LayoutParams wParams = window.getAttributes();
        wParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        getDialog().getWindow().setAttributes(wParams);
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        return view;
    }

    private void initConfig(){
        recordConfig = new RecordConfig();
        recordConfig.setEncodingConfig(AudioFormat.ENCODING_PCM_16BIT);
        recordConfig.setFormat(RecordConfig.RecordFormat.MP3);
        recordConfig.setSampleRate(16000);
        // For example, a files directory ending in /files gives .../files/Record/, with a trailing
        // slash.
        String recordDir = mContext.getFilesDir().getAbsolutePath() + "/Record/";
        File recordRootFile = new File(recordDir);
        // Created on first use; later dialogs find it already there and reuse it.
        if (!recordRootFile.exists()) {
            recordRootFile.mkdirs();
        }
        recordConfig.setRecordDir(recordDir);
        // The manager is a singleton, so this context and config replace whatever an earlier
        // dialog instance set.
        AudioRecordManager.getInstance().setContext(mContext);
        AudioRecordManager.getInstance().setCurrentConfig(recordConfig);
        initListener();
    }

    // Closing the dialog without a finished recording reports "cancel" instead of a path
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Runs on every dismissal, whether or not a recording has finished, so a listener that
        // already got a path also receives "cancel".
        super.onDismiss(dialog);
        if (onsetDismissListener != null) {//系统重建的弹窗没有监听
            onsetDismissListener.OnDismissListener("cancel");
        }
    }

    private void initListener(){
        // Replaces any state listener previously set on the shared manager; only the FINISH state
        // does more than log.
        AudioRecordManager.getInstance().setRecordStateListener(new RecordStateListener() {
            @Override
            public void onStateChange(AudioRecordStatus state) {
                switch (state) {
                    case AUDIO_RECORD_IDLE:
                        Log.d(TAG, "status ---> STATUS_IDLE");
                        break;
                    case AUDIO_RECORD_PREPARE:
                        Log.d(TAG, "status ---> STATUS_READY");
                        break;
                    case AUDIO_RECORD_START:
                        Log.d(TAG, "status ---> STATUS_START");
                        break;
                    case AUDIO_RECORD_PAUSE:
                        Log.d(TAG, "status ---> STATUS_PAUSE");
                        break;
                    case AUDIO_RECORD_FINISH:
                        Log.d(TAG, "status ---> STATUS_FINISH");
                        // The path is read from the manager at finish time; the dialog stays open
                        // after reporting it.
                        String path = AudioRecordManager.getInstance().getAudioPath();
                        Log.e(TAG, "status ---> STATUS_FINISH---path-" + path);
                        if (onsetDismissListener != null) {
                            onsetDismissListener.OnDismissListener(path);
                        }
                        break;
                    case AUDIO_RECORD_CANCEL:
                        Log.d(TAG, "status ---> STATUS_CANCEL");
                        break;
                    case AUDIO_RECORD_RELEASE:
                        Log.d(TAG, "status ---> STATUS_RELEASE");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onError(String error) {

            }
        });

        // The sound level is only logged; this dialog does not display it.
        AudioRecordManager.getInstance().setRecordSoundSizeListener(new RecordSoundSizeListener() {
            @Override
            public void onSoundSize(int soundSize) {
                Log.d(TAG,"onSoundSize:"+soundSize);
            }
        });
    }
    /**
     * Callback that receives either a finished recording's file path or the literal "cancel"; one
     * dialog can deliver a path on finish and then "cancel" on a later dismissal.
     */
    public interface setOnDismissListener{
        void OnDismissListener(String path);
    }

    private  setOnDismissListener onsetDismissListener;
    public void setOnDismissListener(setOnDismissListener onsetDismissListener) {
        this.onsetDismissListener = onsetDismissListener;
    }

    @Override
    public void onClick(View v) {
    }
}
