/*
 * Reads this package's signing certificates from PackageManager, hashes the first one with SHA-1
 * and formats the 20-byte digest as hex pairs.
 */
package com.alriza.bus.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * 读取安装包签名证书的SHA1指纹
 */
public class CertificateHelper {

    private Context mContext;

    public CertificateHelper(Context context) {
        mContext = context;
    }

    /**
     * 大写十六进制，以冒号分隔；取不到签名时返回空串
     */
    public String getCertificateSHA1Fingerprint() {
        StringBuilder sb = new StringBuilder();
        try {
            Signature[] signatures = mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            byte[] digest = MessageDigest.getInstance("SHA1").digest(signatures[0].toByteArray());
            // E.g. digest bytes 0x0A, 0xFF give "0A:FF"; a colon goes before every pair except the
            // first.
            for (byte b : digest) {
                if (sb.length() > 0) sb.append(':');
                sb.append(String.format("%02X", b & 0xff));
            }
        } catch (Exception e) {
            S.i(e);
        }
        return sb.toString();
    }
}
