/*
 * Stores strings as UTF-8 files under the ACache folder of the app cache, one file per key named
 * by key.hashCode(), so two keys with the same hash share one file. put writes to a .tmp file and
 * renames it to the key's file. getAsString returns null when the file is missing or cannot be
 * read.
 */
package com.alriza.bus.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 以文件保存的字符串缓存，每个key一个文件
 */
public class ACache {

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
        cacheDir.mkdirs();
    }

    public static ACache get(Context context) {
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    public void put(String key, String value) {
        File tmp = new File(cacheDir, key.hashCode() + ".tmp");
        try {
            FileOutputStream out = new FileOutputStream(tmp);
            out.write(value.getBytes("UTF-8"));
            out.close();
            // The value is complete on disk before it takes the key's name.
            tmp.renameTo(newFile(key));
        } catch (IOException e) {
            S.i(e);
        }
    }

    /**
     * 没有缓存时返回null
     */
    public String getAsString(String key) {
        File file = newFile(key);
        if (!file.exists()) return null;
        try {
            FileInputStream in = new FileInputStream(file);
            // Sized from the file length; the loop fills it, and an early end of file keeps only
            // what was read.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int len = in.read(data, read, data.length - read);
                if (len < 0) break;
                read += len;
            }
            in.close();
            return new String(data, 0, read, "UTF-8");
        } catch (IOException e) {
            S.i(e);
            return null;
        }
    }

    public boolean remove(String key) {
        return newFile(key).delete();
    }

    private File newFile(String key) {
        return new File(cacheDir, String.valueOf(key.hashCode()));
    }
}
