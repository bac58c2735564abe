package standin;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the replies that the app decrypts (util.DecryptUtil, TripleDESTest): 3DES
 * (DESede/ECB/PKCS5Padding) as Base64 text, with the key of the setting both share
 * (src/main/resources/tripledes.properties).
 */
public class ReplyCipher {

    public static String encrypt(String plain) throws Exception {
        Properties settings = new Properties();
        try (InputStream in = Files.newInputStream(Paths.get("src", "main", "resources", "tripledes.properties"))) {
            settings.load(in);
        }
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(settings.getProperty("key").getBytes(StandardCharsets.UTF_8), "DESede"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }
}
