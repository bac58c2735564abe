package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * The older version's start on the stand-in server: anonymous user ids and the site account login.
 */
class OldStartEndpoints {

    private static final Path USERS = Paths.get("stubs", "data", "oldstart", "users.json");
    private static final Map<String, String> ANONYMOUS = new HashMap<>();

    /** feedbackuser.php?a=new&uid=DEVICE: one new anonymous number per device, the same on each later ask. */
    static synchronized String newAnonymousId(Map<String, String> query) {
        String uid = query.getOrDefault("uid", "");
        return ANONYMOUS.computeIfAbsent(uid, u -> String.valueOf(10001 + ANONYMOUS.size()));
    }

    /** userlogin.php (form username, password, product): {"result":"success"} when the pair is in the user list. */
    static String login(Map<String, String> form) throws Exception {
        JSONArray users = new JSONArray(new String(Files.readAllBytes(USERS), StandardCharsets.UTF_8));
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("username").equals(form.get("username"))
                    && user.getString("password").equals(form.get("password"))) {
                return new JSONObject().put("result", "success").toString();
            }
        }
        return new JSONObject().put("result", "fail").put("msg", "用户名或密码错误").toString();
    }

    static String body(HttpExchange ex) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            in.transferTo(out);
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}
