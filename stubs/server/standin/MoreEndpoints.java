package standin;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in endpoints of the More tab: device registration and feedback (feedbackuser.php, a=new
 * and a=save), the APK download and the offline route database download (stubs/data/more/
 * qingdaobus.db, with a route the bundled one lacks). The version check (api/ver.php) is
 * {@link RealtimeEndpoints#ver}.
 */
public class MoreEndpoints {

    /** Device ids handed out, by the device's uid. */
    private static final Map<String, String> devices = new HashMap<>();
    /** Feedback received, in order: chatid, tel, content, mobileid. */
    public static final List<Map<String, String>> feedback = new ArrayList<>();

    /** a=new: the id of the device with this uid, a new one on its first registration. */
    static synchronized String register(Map<String, String> query) {
        return devices.computeIfAbsent(query.getOrDefault("uid", ""), uid -> String.valueOf(20001 + devices.size()));
    }

    /** a=save: stored unless the device sent the same text before. */
    static JSONObject saveFeedback(Map<String, String> form) throws Exception {
        JSONObject reply = new JSONObject();
        synchronized (feedback) {
            for (Map<String, String> old : feedback) {
                if (old.get("chatid").equals(form.get("chatid")) && old.get("content").equals(form.get("content"))) {
                    return reply.put("error", 1).put("data", "请勿重复提交相同的反馈");
                }
            }
            feedback.add(form);
        }
        return reply.put("error", 0).put("data", "ok");
    }

    /** A stand-in package of the newest version (the version check's): a zip naming that version. */
    static byte[] apk() throws Exception {
        JSONObject v = new JSONObject(RealtimeEndpoints.ver(null));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write((v.getInt("vercode") + " " + v.getString("vername")).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }
}
