package com.alriza.utils.commonUtils.urlUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5Utils {

    /** The MD5 of the text's UTF-8 bytes in lower-case hex; "" if it cannot be had. */
    public static String getMD5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            return "";
        }
    }

    /** The MD5 of a file's bytes in lower-case hex; "" when it cannot be read. */
    public static String fileMD5(String path) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(path);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    md5.update(buffer, 0, len);
                }
            } finally {
                in.close();
            }
            return hex(md5.digest());
        } catch (Exception e) {
            return "";
        }
    }

    private static String hex(byte[] digest) {
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
