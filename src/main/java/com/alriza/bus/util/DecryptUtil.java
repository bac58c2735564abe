/*
 * Passes the reply bytes to TripleDESTest.decrypt and returns its text; any exception goes to the
 * caller.
 */
package com.alriza.bus.util;

import com.alriza.utils.commonUtils.urlUtils.TripleDESTest;

/**
 * 解密服务器的加密回复（Base64文本）：与旧版TripleDESTest同一算法和密钥（与服务器共用的设置tripledes.properties）
 */
public class DecryptUtil {

    public static String decrypt(byte[] data) throws Exception {
        return TripleDESTest.decrypt(data);
    }
}
