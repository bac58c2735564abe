package standin;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the replies that the app decrypts with util.DecryptUtil, with the cipher and key of the
 * setting both share (src/main/assets/reply_cipher.properties): Base64 of a random IV and the
 * cipher text.
 */
public class ReplyCipher {

    public static String encrypt(String json) throws Exception {
        Properties setting = new Properties();
        try (FileInputStream in = new FileInputStream("src/main/assets/reply_cipher.properties")) {
            setting.load(in);
        }
        String transformation = setting.getProperty("transformation");
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(setting.getProperty("key")),
                transformation.split("/")[0]), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(json.getBytes(StandardCharsets.UTF_8));
        byte[] reply = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, reply, 0, iv.length);
        System.arraycopy(body, 0, reply, iv.length, body.length);
        return Base64.getEncoder().encodeToString(reply);
    }
}
