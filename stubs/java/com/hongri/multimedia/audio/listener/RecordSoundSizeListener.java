/** Stand-in for the hongri multimedia recorder's level listener: the loudness (0..100) of each recorded buffer (main thread). */
package com.hongri.multimedia.audio.listener;

public interface RecordSoundSizeListener {

    void onSoundSize(int soundSize);
}
