package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The stand-in server's lost-and-found endpoints (api/shiwu.php): the list (a=datapost, 20 a page,
 * newest first: the approved notices and the asking device's own), delete (a=del), photo upload
 * (a=upload, multipart; the files are kept and served back under /upload/) and posting (a=save, and
 * a=editsave by the notice's own device; new and edited notices wait for approval, status "0").
 * Each run of the server starts from stubs/data/shiwu/items.json and keeps what it is told in memory.
 */
final class ShiWuEndpoints {

    private static final Path DATA = Paths.get("stubs", "data", "shiwu");
    private static final String PHOTO_URL = "http://transit.example/upload/";
    private static final int PAGE = 20;
    private static List<JSONObject> items;
    private static HttpServer run;
    private static final Map<String, byte[]> uploads = new HashMap<>();

    static synchronized void shiwu(HttpExchange ex, Map<String, String> query) throws Exception {
        if (items == null || run != ex.getHttpContext().getServer()) {
            run = ex.getHttpContext().getServer();
            uploads.clear();
            items = new ArrayList<>();
            JSONArray all = new JSONArray(new String(Files.readAllBytes(DATA.resolve("items.json")), StandardCharsets.UTF_8));
            for (int i = 0; i < all.length(); i++) items.add(all.getJSONObject(i));
        }
        Map<String, String> form = new HashMap<>(query);
        Map<String, byte[]> files = new LinkedHashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(ex.getRequestBody());
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(body, type.replaceAll(".*boundary=", ""), form, files);
        } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            form.putAll(params(new String(body, StandardCharsets.UTF_8)));
        }
        switch (form.getOrDefault("a", "")) {
            case "datapost": list(ex, form); break;
            case "del": delete(ex, form.get("id")); break;
            case "upload": upload(ex, files); break;
            case "save": case "editsave": save(ex, form); break;
            default: send(ex, 404, "text/plain", "no such action".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** An uploaded photo, or one of the data set's. */
    static synchronized void photo(HttpExchange ex, String path) throws IOException {
        String name = Paths.get(path).getFileName().toString();
        byte[] data = uploads.get(name);
        if (data == null && Files.exists(DATA.resolve(name))) data = Files.readAllBytes(DATA.resolve(name));
        if (data == null) send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", data);
    }

    private static void list(HttpExchange ex, Map<String, String> form) throws Exception {
        String chatid = form.getOrDefault("chatid", "");
        List<JSONObject> shown = new ArrayList<>();
        for (JSONObject item : items) {
            boolean own = !chatid.isEmpty() && chatid.equals(item.optString("chatid"));
            if (own || "1".equals(item.optString("status"))) shown.add(0, item);
        }
        int page = Math.max(1, Integer.parseInt(form.getOrDefault("p", "1")));
        JSONArray answer = new JSONArray();
        for (int i = (page - 1) * PAGE; i < Math.min(shown.size(), page * PAGE); i++) answer.put(shown.get(i));
        json(ex, answer.toString());
    }

    private static void delete(HttpExchange ex, String id) throws Exception {
        JSONObject item = find(id);
        if (item != null) items.remove(item);
        json(ex, new JSONObject().put("error", item != null ? "0" : "1").put("data", item != null ? "删除成功" : "信息不存在").toString());
    }

    private static void upload(HttpExchange ex, Map<String, byte[]> files) throws Exception {
        StringBuilder pics = new StringBuilder();
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            String name = "u" + (uploads.size() + 1) + "_" + file.getKey().replaceAll("[^\\w.]", "_");
            uploads.put(name, file.getValue());
            pics.append(pics.length() > 0 ? "," : "").append(PHOTO_URL).append(name);
        }
        json(ex, new JSONObject().put("pic", pics.toString()).toString());
    }

    /** Refuses a notice without unit, phone, text, kind (1 or 2) or device, and an edit of another device's notice. */
    private static void save(HttpExchange ex, Map<String, String> form) throws Exception {
        String chatid = form.getOrDefault("chatid", "");
        String kind = form.getOrDefault("type", "");
        boolean edit = "editsave".equals(form.get("a"));
        JSONObject item = edit ? find(form.get("id")) : new JSONObject();
        if (item == null || (edit && !chatid.equals(item.optString("chatid"))) || chatid.isEmpty()
                || blank(form.get("unit")) || blank(form.get("phone")) || blank(form.get("content")) || !kind.matches("[12]")) {
            json(ex, new JSONObject().put("error", 1).put("data", "信息不完整").toString());
            return;
        }
        if (!edit) {
            int id = 0;
            for (JSONObject other : items) id = Math.max(id, Integer.parseInt(other.getString("id")));
            item.put("id", String.valueOf(id + 1)).put("chatid", chatid).put("istoreceive", "0").put("name", "")
                    .put("deadline", "").put("sysnameid", "").put("address", "");
            items.add(item);
        }
        item.put("status", "0").put("type", kind.equals("1") ? "我要找东西" : "我要找失主")
                .put("unit", form.get("unit")).put("phone", form.get("phone")).put("content", form.get("content"))
                .put("pic", form.getOrDefault("pic_ios", "").replaceAll("^,+|,+$", ""))
                .put("dateline", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
        json(ex, new JSONObject().put("error", 0).toString());
    }

    private static JSONObject find(String id) {
        for (JSONObject item : items) if (item.optString("id").equals(id)) return item;
        return null;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** Splits a multipart body into its text fields and its files (by file name). */
    private static void multipart(byte[] body, String boundary, Map<String, String> form, Map<String, byte[]> files) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            String name = headers.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=\"")) {
                files.put(headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"), content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                form.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static Map<String, String> params(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
