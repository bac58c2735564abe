package com.alriza.bus.util;

import android.util.Base64;

import com.alriza.bus.rhttp.HttpService;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 解密服务器的加密回复：Base64文本，前16字节是IV，其后是密文。算法和密钥是与服务器共用的设置
 * assets/reply_cipher.properties
 */
public class DecryptUtil {

    private static Properties setting;

    public static String decrypt(byte[] data) throws Exception {
        Properties p = setting();
        byte[] raw = Base64.decode(data, Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance(p.getProperty("transformation"));
        SecretKeySpec key = new SecretKeySpec(Base64.decode(p.getProperty("key"), Base64.DEFAULT),
                p.getProperty("transformation").split("/")[0]);
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(Arrays.copyOf(raw, 16)));
        return new String(cipher.doFinal(raw, 16, raw.length - 16), "UTF-8");
    }

    private static synchronized Properties setting() throws Exception {
        if (setting == null) {
            Properties p = new Properties();
            InputStream in = HttpService.context.getAssets().open("reply_cipher.properties");
            try {
                p.load(in);
            } finally {
                in.close();
            }
            setting = p;
        }
        return setting;
    }
}
