/*
 * Builds device-identifying values for requests: a cached Android ID, a chat id decrypted from the
 * default shared preferences, and the app's versionName. getVtoken joins these with the current
 * time in seconds. It then encrypts the joined text through RSAUtils with P_KEY and returns it
 * Base64-encoded in a URL-safe form. Both caches are static, so they last for the process and are
 * shared by every caller.
 */
package com.alriza.bus.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.scottyab.aescrypt.AESCrypt;

public class DeviceInfo {
    /**
     * Stays null or empty until a decryption succeeds, so getChatId tries again on every call
     * until then.
     */
    private static String mChatId = null;


    private static String UUID = null;

    public static final String P_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvAEB1qPc2ISCSHWCOmdk\n" +
            "77TP7+7FqEZb2rxgTX2WPGQZG4sBhpxvDcRLZ57jzRFgi/UUl8ZOjINrVfgyxhiq\n" +
            "6V0W8QgovojzS8ZjG2KXKW16K6CFxfE1yETRw/YvBlNOAUAYbvB6ibFcE1oDC5QZ\n" +
            "P2agYGKKEloXlShcCKwwzRYBSKQZNHUe7+o1P5UI8CFbMx2BtCc8YBIabG/rwBE5\n" +
            "c6C+UM++eACCWv4Vs5/tkgV7xjazGHVdrgjZijqslOLsNL6Yu75WC6rgDTYkfyRO\n" +
            "fiD6Wjgn9w96WuFi6yjqPzCzhne7z1R57ve8ZdE3apcL6L7dUiizkyo4cv6q8+P7\n" +
            "TwIDAQAB\n";

    public static final String getDeviceUUID(Context context) {

        // Read once per process; later calls return the cached value whatever context they pass.
        if (UUID == null) {
            UUID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return UUID;
    }


    public boolean saveChatId(String id,Context context) {
        return true;
    }

    public static final String getChatId(Context context) {
        if (TextUtils.isEmpty(mChatId)) {
            String en_id = PreferenceManager.getDefaultSharedPreferences(context).getString("encry_id","");
            try {
                // The value from getCertificateSHA1Fingerprint is the AESCrypt password for the
                // stored encry_id.
                String fingerPrinter = new CertificateHelper(context).getCertificateSHA1Fingerprint();
                mChatId = AESCrypt.decrypt(fingerPrinter, en_id);
            } catch (Exception e) {
                S.i(e);
            }
        }
        return mChatId;
    }


    /**
     * chipnumber + , + 版本号 + , + 时间 + , + deviceID
     * 用公钥加密后返回URL安全的Base64
     */
    public static final String getVtoken(Context context) {
        // Layout is chatId,versionName,seconds,androidId; a null chat id appears as the text null.
        String vtoken = getChatId(context) + "," + getVersion(context) + "," + System.currentTimeMillis() / 1000 + "," + getDeviceUUID(context);
        String encode = null;
        try {
            // Maps + to -, / to _ and drops = padding, giving the URL-safe Base64 alphabet. encode
            // stays null if encryption throws.
            encode = Base64Utils.encode(RSAUtils.encryptByPublicKey(vtoken.getBytes(), P_KEY)).replace("+", "-").replace("/", "_").replace("=", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode;
    }

    /**
     * Returns versionName, or an empty string if the package lookup fails.
     */
    public static String getVersion(Context context) {
       String version = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
            
        } catch (PackageManager.NameNotFoundException e) {
            S.e(e);
        }
        return version;
    }


}
