package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in endpoints of the More tab: device registration and feedback (feedbackuser.php), the
 * version check (api/ver.php), the APK download and the offline route database download. Data
 * under stubs/data/more: version.json (the newest version; a test may set another through
 * {@link #version}) and qingdaobus.db (the route database, with a route the bundled one lacks).
 */
public class MoreEndpoints {

    /** The version the check answers with; null reads stubs/data/more/version.json. */
    public static JSONObject version;
    /** Device ids handed out, by the device's uid. */
    static final Map<String, String> devices = new LinkedHashMap<>();
    /** Feedback received, in order: chatid, tel, content, mobileid. */
    public static final List<Map<String, String>> feedback = new ArrayList<>();

    static JSONObject version(Path data) throws Exception {
        if (version != null) return version;
        return new JSONObject(new String(Files.readAllBytes(data.resolve("version.json")), StandardCharsets.UTF_8));
    }

    /** a=new: the id of the device with this uid, a new one on its first registration. */
    static String register(Map<String, String> query) {
        synchronized (devices) {
            String uid = query.get("uid");
            String id = devices.get(uid);
            if (id == null) {
                id = String.valueOf(10000 + devices.size() + 1);
                devices.put(uid, id);
            }
            return id;
        }
    }

    /** a=save: stored unless the device is unknown or sent the same text before. */
    static JSONObject saveFeedback(Map<String, String> form) throws Exception {
        JSONObject reply = new JSONObject();
        synchronized (devices) {
            if (!devices.containsValue(form.get("chatid"))) {
                return reply.put("error", 1).put("data", "设备未注册，请稍后再试");
            }
            for (Map<String, String> old : feedback) {
                if (old.get("chatid").equals(form.get("chatid")) && old.get("content").equals(form.get("content"))) {
                    return reply.put("error", 1).put("data", "请勿重复提交相同的反馈");
                }
            }
            feedback.add(form);
        }
        return reply.put("error", 0).put("data", "ok");
    }

    /** A stand-in package of the newest version: a zip naming that version. */
    static byte[] apk(Path data) throws Exception {
        JSONObject v = version(data);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write((v.getInt("vercode") + " " + v.getString("vername")).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    static String body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
