/*
 * Thin wrapper over android.util.Base64 for turning bytes into text.
 */
package com.alriza.bus.util;

import android.util.Base64;

public class Base64Utils {

    /**
     * 标准Base64，不换行
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
