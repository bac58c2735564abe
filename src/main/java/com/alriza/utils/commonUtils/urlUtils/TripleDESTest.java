package com.alriza.utils.commonUtils.urlUtils;

import android.os.Build;
import android.util.Base64;

import java.io.InputStream;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES (DESede/ECB/PKCS5Padding, Base64 text) of the values the older version keeps in its
 * preferences. The key is a setting shared with the stand-in server: "key" in the class-path file
 * tripledes.properties.
 */
public class TripleDESTest {
	private static final String ALGORITHM = "DESede/ECB/PKCS5Padding";
	private static SecretKeySpec key;

	private static synchronized SecretKeySpec key() throws Exception {
		if (key == null) {
			Properties settings = new Properties();
			InputStream in = TripleDESTest.class.getResourceAsStream("/tripledes.properties");
			try {
				settings.load(in);
			} finally {
				in.close();
			}
			key = new SecretKeySpec(settings.getProperty("key").getBytes("UTF-8"), "DESede");
		}
		return key;
	}

	public static String encrypts(String plain) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, key());
		return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	public static String decrypts(String text) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, key());
		return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
	}

	/** decrypts of a reply's bytes (its Base64 text). */
	public static String decrypt(byte[] data) throws Exception {
		return decrypts(new String(data, "UTF-8"));
	}

	public static String Base64encoding(byte[] data, int flags) {
		return Base64.encodeToString(data, flags);
	}

	public static int judgeVerionOfSdk() {
		return Build.VERSION.SDK_INT;
	}
}
