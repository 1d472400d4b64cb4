/** Stand-in for the hongri multimedia recorder's state listener: told about each state change and about errors (main thread). */
package com.hongri.multimedia.audio.listener;

import com.hongri.multimedia.audio.state.AudioRecordStatus;

public interface RecordStateListener {

    void onStateChange(AudioRecordStatus state);

    void onError(String error);
}
