/*
 * Picks the cache directory used for building file paths, preferring external storage.
 */
package com.alriza.bus.util;

import android.content.Context;

import java.io.File;

public class Constants {

    /**
     * 缓存目录，以分隔符结尾，调用者直接拼接文件名
     */
    public static String getCachePath(Context context) {
        File dir = context.getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is unavailable, so the internal
        // cache is the fallback.
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
