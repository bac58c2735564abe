/*
 * Encrypts bytes in one PKCS#1 v1.5 block with an RSA public key given as Base64 X.509 text.
 */
package com.alriza.bus.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtils {

    /**
     * 用X.509格式(Base64文本，可含换行)的公钥加密
     */
    public static byte[] encryptByPublicKey(byte[] data, String publicKey) throws Exception {
        byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // One block holds at most the key size in bytes minus 11, such as 117 bytes for a 1024-bit
        // key; longer data throws.
        return cipher.doFinal(data);
    }
}
