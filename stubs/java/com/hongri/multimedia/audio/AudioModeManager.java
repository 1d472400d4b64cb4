/** Stand-in for the hongri multimedia AudioModeManager: puts the audio system into normal mode before recording. */
package com.hongri.multimedia.audio;

import android.content.Context;
import android.media.AudioManager;

public class AudioModeManager {

    private static final AudioModeManager INSTANCE = new AudioModeManager();

    private AudioManager audioManager;

    private AudioModeManager() {
    }

    public static AudioModeManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }
}
