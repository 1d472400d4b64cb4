/**
 * Stand-in for the hongri multimedia recorder's settings: sample encoding, output format, sample rate and the folder
 * new recordings go to. Recording is always mono.
 */
package com.hongri.multimedia.audio.state;

import android.media.AudioFormat;

public class RecordConfig {

    /** Output formats. The stand-in has no MP3 encoder, so AudioRecordManager writes MP3 recordings as WAV. */
    public enum RecordFormat {
        MP3(".mp3"),
        WAV(".wav"),
        PCM(".pcm");

        private final String extension;

        RecordFormat(String extension) {
            this.extension = extension;
        }

        public String getExtension() {
            return extension;
        }
    }

    private int encodingConfig = AudioFormat.ENCODING_PCM_16BIT;
    private RecordFormat format = RecordFormat.WAV;
    private int sampleRate = 16000;
    private String recordDir;

    public RecordConfig() {
    }

    public int getEncodingConfig() {
        return encodingConfig;
    }

    /** AudioFormat.ENCODING_PCM_16BIT or AudioFormat.ENCODING_PCM_8BIT. */
    public void setEncodingConfig(int encodingConfig) {
        this.encodingConfig = encodingConfig;
    }

    public RecordFormat getFormat() {
        return format;
    }

    public void setFormat(RecordFormat format) {
        this.format = format;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public String getRecordDir() {
        return recordDir;
    }

    public void setRecordDir(String recordDir) {
        this.recordDir = recordDir;
    }
}
