package com.elvivio.zjt.utils;

import android.content.Context;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;

/**
 * 应用缓存（内部与外部缓存目录）
 */
public class CacheDataManager {
    public static long getTotalCacheSizeLong(Context context) {
        return FileUtils.getLength(context.getCacheDir()) + FileUtils.getLength(context.getExternalCacheDir());
    }

    public static String getTotalCacheSize(Context context) {
        return ConvertUtils.byte2FitMemorySize(getTotalCacheSizeLong(context));
    }

    public static boolean clearAllCache(Context context) {
        return FileUtils.deleteAllInDir(context.getCacheDir()) & FileUtils.deleteAllInDir(context.getExternalCacheDir());
    }
}
