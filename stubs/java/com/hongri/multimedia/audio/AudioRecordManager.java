/**
 * Stand-in for the hongri multimedia AudioRecordManager: records mono microphone audio with AudioRecord on a background
 * thread into a new file (record_yyyyMMdd_HHmmss_SSS) in the config's record dir. WAV, and MP3 (no encoder in the
 * stand-in), are written as WAV with a 44-byte header; PCM is written raw. States go PREPARE, START, then FINISH (file
 * closed, getAudioPath() returns it) or CANCEL (file deleted); failures go to onError. Callbacks run on the main thread.
 */
package com.hongri.multimedia.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.hongri.multimedia.audio.listener.RecordSoundSizeListener;
import com.hongri.multimedia.audio.listener.RecordStateListener;
import com.hongri.multimedia.audio.state.AudioRecordStatus;
import com.hongri.multimedia.audio.state.RecordConfig;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AudioRecordManager {

    private static final AudioRecordManager INSTANCE = new AudioRecordManager();
    private static final int WAV_HEADER_SIZE = 44;

    private Context context;
    private RecordConfig currentConfig = new RecordConfig();
    private volatile RecordStateListener recordStateListener;
    private volatile RecordSoundSizeListener recordSoundSizeListener;
    private volatile String audioPath;
    private Recorder recorder; // the recording in progress, guarded by this

    private AudioRecordManager() {
    }

    public static AudioRecordManager getInstance() {
        return INSTANCE;
    }

    /** Used for the default record dir (files/Record) when the config has none. */
    public void setContext(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public void setCurrentConfig(RecordConfig config) {
        this.currentConfig = config;
    }

    public void setRecordStateListener(RecordStateListener listener) {
        this.recordStateListener = listener;
    }

    public void setRecordSoundSizeListener(RecordSoundSizeListener listener) {
        this.recordSoundSizeListener = listener;
    }

    /** The file of the last finished recording, or null. */
    public String getAudioPath() {
        return audioPath;
    }

    /** Starts a new recording; does nothing while one is running. */
    public synchronized void start() {
        if (recorder != null) {
            return;
        }
        RecordConfig config = currentConfig != null ? currentConfig : new RecordConfig();
        File dir = recordDir(config);
        if (dir == null) {
            postError("No usable record directory: " + config.getRecordDir());
            return;
        }
        boolean wav = config.getFormat() != RecordConfig.RecordFormat.PCM;
        String extension = wav ? RecordConfig.RecordFormat.WAV.getExtension() : RecordConfig.RecordFormat.PCM.getExtension();
        String name = "record_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + extension;
        recorder = new Recorder(config.getSampleRate(), config.getEncodingConfig(), new File(dir, name), wav);
        postState(AudioRecordStatus.AUDIO_RECORD_PREPARE);
        new Thread(recorder, "AudioRecordManager").start();
    }

    /** Ends the running recording and keeps the file (FINISH). */
    public synchronized void stop() {
        if (recorder != null) {
            recorder.end(false);
        }
    }

    /** Ends the running recording and deletes the file (CANCEL). */
    public synchronized void cancel() {
        if (recorder != null) {
            recorder.end(true);
        }
    }

    private File recordDir(RecordConfig config) {
        File dir;
        if (config.getRecordDir() != null && !config.getRecordDir().isEmpty()) {
            dir = new File(config.getRecordDir());
        } else if (context != null) {
            dir = new File(context.getFilesDir(), "Record");
        } else {
            return null;
        }
        dir.mkdirs();
        return dir.isDirectory() ? dir : null;
    }

    private void postState(final AudioRecordStatus state) {
        new Handler(Looper.getMainLooper()).post(() -> {
            RecordStateListener listener = recordStateListener;
            if (listener != null) {
                listener.onStateChange(state);
            }
        });
    }

    private void postError(final String error) {
        new Handler(Looper.getMainLooper()).post(() -> {
            RecordStateListener listener = recordStateListener;
            if (listener != null) {
                listener.onError(error);
            }
        });
    }

    private void postSoundSize(final int soundSize) {
        new Handler(Looper.getMainLooper()).post(() -> {
            RecordSoundSizeListener listener = recordSoundSizeListener;
            if (listener != null) {
                listener.onSoundSize(soundSize);
            }
        });
    }

    /** Loudness of a buffer: its RMS in dB, scaled so that full scale is 100. */
    private static int soundSize(byte[] buffer, int length, int bytesPerSample) {
        int samples = length / bytesPerSample;
        if (samples == 0) {
            return 0;
        }
        double sum = 0;
        for (int i = 0; i < samples; i++) {
            int sample;
            if (bytesPerSample == 2) {
                sample = (short) ((buffer[2 * i] & 0xff) | (buffer[2 * i + 1] << 8)); // little-endian
            } else {
                sample = (buffer[i] & 0xff) - 128; // 8-bit PCM is unsigned
            }
            sum += (double) sample * sample;
        }
        double rms = Math.sqrt(sum / samples);
        if (rms < 1) {
            return 0;
        }
        double fullScaleDb = 20 * Math.log10(bytesPerSample == 2 ? 32768 : 128);
        long size = Math.round(20 * Math.log10(rms) * 100 / fullScaleDb);
        return (int) Math.max(0, Math.min(100, size));
    }

    /** One recording, run on its own thread. */
    private class Recorder implements Runnable {
        private final int sampleRate;
        private final int encoding;
        private final File file;
        private final boolean wav;
        private volatile boolean stopRequested;
        private volatile boolean cancelRequested;

        Recorder(int sampleRate, int encoding, File file, boolean wav) {
            this.sampleRate = sampleRate;
            this.encoding = encoding;
            this.file = file;
            this.wav = wav;
        }

        void end(boolean cancel) {
            if (cancel) {
                cancelRequested = true;
            }
            stopRequested = true;
        }

        @Override
        public void run() {
            String error;
            try {
                error = record();
            } finally {
                synchronized (AudioRecordManager.this) {
                    recorder = null;
                }
            }
            if (error != null) {
                file.delete();
                postError(error);
            } else if (cancelRequested) {
                file.delete();
                postState(AudioRecordStatus.AUDIO_RECORD_CANCEL);
            } else {
                audioPath = file.getAbsolutePath();
                postState(AudioRecordStatus.AUDIO_RECORD_FINISH);
            }
        }

        /** Returns null when the file was written, else an error message. */
        private String record() {
            int bytesPerSample;
            if (encoding == AudioFormat.ENCODING_PCM_16BIT) {
                bytesPerSample = 2;
            } else if (encoding == AudioFormat.ENCODING_PCM_8BIT) {
                bytesPerSample = 1;
            } else {
                return "Unsupported encoding: " + encoding;
            }
            int channel = AudioFormat.CHANNEL_IN_MONO;
            int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channel, encoding);
            if (minBufferSize <= 0) {
                return "Unsupported recording parameters: " + sampleRate + " Hz, encoding " + encoding;
            }
            AudioRecord audioRecord;
            try {
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channel, encoding, minBufferSize * 2);
            } catch (IllegalArgumentException | SecurityException e) {
                return "AudioRecord could not be created: " + e.getMessage();
            }
            try {
                if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    return "AudioRecord could not be initialized (is RECORD_AUDIO granted?)";
                }
                audioRecord.startRecording();
                if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    return "AudioRecord did not start recording";
                }
                postState(AudioRecordStatus.AUDIO_RECORD_START);
                return capture(audioRecord, minBufferSize, bytesPerSample);
            } catch (IllegalStateException e) {
                return "AudioRecord failed: " + e.getMessage();
            } catch (IOException e) {
                return "Could not write " + file + ": " + e.getMessage();
            } finally {
                if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    audioRecord.stop();
                }
                audioRecord.release();
            }
        }

        private String capture(AudioRecord audioRecord, int bufferSize, int bytesPerSample) throws IOException {
            byte[] buffer = new byte[bufferSize];
            long bytesPerSecond = (long) sampleRate * bytesPerSample;
            long startNanos = System.nanoTime();
            long dataBytes = 0;
            OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
            try {
                if (wav) {
                    out.write(new byte[WAV_HEADER_SIZE]); // filled in once the length is known
                }
                while (!stopRequested) {
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    if (read < 0) {
                        return "AudioRecord read error " + read;
                    }
                    if (read == 0) {
                        pause(10);
                        continue;
                    }
                    out.write(buffer, 0, read);
                    dataBytes += read;
                    postSoundSize(soundSize(buffer, read, bytesPerSample));
                    // A microphone blocks in read(); a source that answers at once (e.g. Robolectric's) is paced to real time.
                    long aheadMillis = dataBytes * 1000 / bytesPerSecond - (System.nanoTime() - startNanos) / 1000000;
                    if (aheadMillis > 0) {
                        pause(aheadMillis);
                    }
                }
            } finally {
                out.close();
            }
            if (wav) {
                writeWavHeader(dataBytes, bytesPerSample);
            }
            return null;
        }

        private void pause(long millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                stopRequested = true;
            }
        }

        private void writeWavHeader(long dataBytes, int bytesPerSample) throws IOException {
            ByteBuffer header = ByteBuffer.allocate(WAV_HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
            header.put("RIFF".getBytes(StandardCharsets.US_ASCII));
            header.putInt((int) (36 + dataBytes));
            header.put("WAVE".getBytes(StandardCharsets.US_ASCII));
            header.put("fmt ".getBytes(StandardCharsets.US_ASCII));
            header.putInt(16);                              // fmt chunk size
            header.putShort((short) 1);                     // PCM
            header.putShort((short) 1);                     // mono
            header.putInt(sampleRate);
            header.putInt(sampleRate * bytesPerSample);     // byte rate
            header.putShort((short) bytesPerSample);        // block align
            header.putShort((short) (8 * bytesPerSample));  // bits per sample
            header.put("data".getBytes(StandardCharsets.US_ASCII));
            header.putInt((int) dataBytes);
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            try {
                raf.write(header.array());
            } finally {
                raf.close();
            }
        }
    }
}
