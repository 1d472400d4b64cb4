/**
 * Stand-in for Luban (image compression): a file no bigger than ignoreBy KB is handed on as it is; a bigger one is
 * decoded down to a long side near 1280 px and written as a JPEG into the target dir under a new name. The work runs
 * on a background thread; callbacks run on the main thread.
 */
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class Luban {

    private static final int TARGET_LONG_SIDE = 1280;
    private static final int JPEG_QUALITY = 60;

    private Luban() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private String path;
        private int ignoreByKb = 100;
        private String targetDir;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(String path) {
            this.path = path;
            return this;
        }

        /** Files of at most this many KB are not compressed. */
        public Builder ignoreBy(int kb) {
            this.ignoreByKb = kb;
            return this;
        }

        public Builder setTargetDir(String targetDir) {
            this.targetDir = targetDir;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        public void launch() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStart();
                }
            });
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        deliverSuccess(compress());
                    } catch (Throwable e) {
                        deliverError(e);
                    }
                }
            }, "Luban").start();
        }

        private File compress() throws IOException {
            File source = new File(path);
            if (!source.isFile()) {
                throw new FileNotFoundException(path);
            }
            if (source.length() <= ignoreByKb * 1024L) {
                return source;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                throw new IOException("Cannot decode image: " + path);
            }
            options.inSampleSize = sampleSize(Math.max(options.outWidth, options.outHeight));
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                throw new IOException("Cannot decode image: " + path);
            }

            File dir = targetDir != null ? new File(targetDir) : context.getCacheDir();
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Cannot create directory: " + dir);
            }
            File target = File.createTempFile("luban_", ".jpg", dir);
            OutputStream out = new FileOutputStream(target);
            try {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                    throw new IOException("Cannot write JPEG: " + target);
                }
            } finally {
                out.close();
                bitmap.recycle();
            }
            return target;
        }

        /** The power of two that brings the long side closest to TARGET_LONG_SIDE (never enlarging). */
        private static int sampleSize(int longSide) {
            int sample = 1;
            while (longSide / (sample * 2) >= TARGET_LONG_SIDE) {
                sample *= 2;
            }
            // sample keeps the long side at or above the target; one more halving may land closer to it
            if (Math.abs(longSide / (sample * 2) - TARGET_LONG_SIDE) < Math.abs(longSide / sample - TARGET_LONG_SIDE)) {
                sample *= 2;
            }
            return sample;
        }

        private void deliverSuccess(final File file) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(file);
                }
            });
        }

        private void deliverError(final Throwable e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(e);
                }
            });
        }
    }
}
