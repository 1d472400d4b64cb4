package com.elvivio.zjt.utils;

/**
 * 日志，同 {@link L}
 */
public class LogUtils {
    public static void e(String tag, String msg) {
        L.e(tag, msg);
    }
}
