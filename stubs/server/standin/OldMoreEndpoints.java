package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The older version's chat wall, bus news, feedback and route database download on the stand-in
 * server, starting from stubs/data/oldmore (chat.json: the wall, each message "ago" seconds old at
 * the server's start; news.json). Posts and feedback are kept and show in later reads.
 */
class OldMoreEndpoints {

    private static final Path DATA = Paths.get("stubs", "data", "oldmore");
    /** The signing token of chat posts, shared with ChatFragment. */
    private static final String POST_TOKEN = "QDBUS_MSG_POST_TOKEN";
    private static List<JSONObject> chat;
    private static final List<String> FEEDBACK = new ArrayList<>();

    private static synchronized List<JSONObject> chat() throws Exception {
        if (chat == null) {
            chat = new ArrayList<>();
            JSONArray seed = new JSONArray(read("chat.json"));
            long now = System.currentTimeMillis() / 1000;
            for (int i = 0; i < seed.length(); i++) {
                JSONObject message = seed.getJSONObject(i);
                message.put("dtime", String.valueOf(now - message.getLong("ago"))).remove("ago");
                chat.add(message);
            }
        }
        return chat;
    }

    /**
     * chat.php?a=list: the messages after Com_minid (the last one given counts), oldest first, at
     * most Com_num (20); with no Com_minid the newest Com_num.
     */
    static synchronized String chatList(Map<String, String> query) throws Exception {
        int num = Integer.parseInt(query.getOrDefault("Com_num", "20"));
        String minid = query.getOrDefault("Com_minid", "");
        List<JSONObject> all = chat(), page = new ArrayList<>();
        if (minid.isEmpty()) {
            page.addAll(all.subList(Math.max(0, all.size() - num), all.size()));
        } else {
            for (JSONObject message : all) {
                if (Integer.parseInt(message.getString("Com_id")) > Integer.parseInt(minid) && page.size() < num) page.add(message);
            }
        }
        JSONArray reply = new JSONArray();
        String now = String.valueOf(System.currentTimeMillis() / 1000);
        for (JSONObject message : page) {
            reply.put(new JSONObject(message.toString()).put("Com_news_time", message.getString("dtime")).put("now", now));
        }
        return reply.toString();
    }

    /**
     * chat.php?a=post: a message signed as the app signs it (SHA1 of the sorted token, timestamp,
     * nonce, uid, user, type, avatar and sns id). An anonymous first post (user_type pd, no
     * Com_user) gets the device's anonymous number as its user.
     */
    static synchronized String chatPost(Map<String, String> query) throws Exception {
        String[] signed = {POST_TOKEN, query.get("timestamp"), query.get("nonce"), query.get("uid"), query.get("Com_user"),
                query.get("user_type"), query.get("user_avatar"), query.get("user_sns_id")};
        if (Arrays.asList(signed).contains(null) || !POST_TOKEN.equals(query.get("token"))
                || query.getOrDefault("Com_text", "").trim().isEmpty()) {
            return new JSONObject().put("status", "fail").toString();
        }
        Arrays.sort(signed);
        StringBuilder sha1 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(String.join("", signed).getBytes(StandardCharsets.UTF_8))) {
            sha1.append(String.format("%02x", b));
        }
        if (!sha1.toString().equalsIgnoreCase(query.get("signature"))) {
            return new JSONObject().put("status", "fail").toString();
        }
        String user = query.get("Com_user");
        if (user.isEmpty() && "pd".equals(query.get("user_type"))) {
            user = OldStartEndpoints.newAnonymousId(query);
        }
        List<JSONObject> all = chat();
        int id = all.isEmpty() ? 1 : Integer.parseInt(all.get(all.size() - 1).getString("Com_id")) + 1;
        String snsId = query.get("user_sns_id").isEmpty() ? user : query.get("user_sns_id");
        all.add(new JSONObject().put("Com_id", String.valueOf(id)).put("Com_text", query.get("Com_text")).put("Com_user", user)
                .put("Com_news_id", "0").put("user_type", query.get("user_type")).put("user_avatar", query.get("user_avatar"))
                .put("user_sns_id", snsId).put("dtime", String.valueOf(System.currentTimeMillis() / 1000)));
        return new JSONObject().put("status", "success").put("username", user).toString();
    }

    /** news.php?a=list: the news without their text, pinned ones first. */
    static String newsList() throws Exception {
        JSONArray all = new JSONArray(read("news.json")), list = new JSONArray();
        for (String pinned : new String[]{"1", "0"}) {
            for (int i = 0; i < all.length(); i++) {
                JSONObject news = all.getJSONObject(i);
                if (news.getString("istop").equals(pinned)) {
                    list.put(new JSONObject(news.toString()).put("body", (Object) null));
                }
            }
        }
        return list.toString();
    }

    /** news.php?a=view&id=: the page of one news item. */
    static String newsPage(Map<String, String> query) throws Exception {
        JSONArray all = new JSONArray(read("news.json"));
        for (int i = 0; i < all.length(); i++) {
            JSONObject news = all.getJSONObject(i);
            if (news.getString("id").equals(query.get("id"))) {
                return "<html><head><title>" + news.getString("title") + "</title></head><body><h3>" + news.getString("title")
                        + "</h3><p>" + news.getString("time") + " " + news.getString("author") + "</p><p>"
                        + news.getString("body") + "</p></body></html>";
            }
        }
        return "<html><body><p>没有这条资讯</p></body></html>";
    }

    /** feedback.php (form c, e, v, x): "1" when kept, "used" for the same content again. */
    static synchronized String feedback(Map<String, String> form) {
        String content = java.net.URLDecoder.decode(form.getOrDefault("c", ""), StandardCharsets.UTF_8);
        if (FEEDBACK.contains(content)) {
            return "used";
        }
        FEEDBACK.add(content);
        return "1";
    }

    static synchronized List<String> feedbacks() {
        return new ArrayList<>(FEEDBACK);
    }

    /** down.php?ver=android: the route database built from the data set (the app's bundled copy). */
    static byte[] routeDatabase() throws Exception {
        return Files.readAllBytes(Paths.get("src", "main", "assets", "qingdaobus.db"));
    }

    private static String read(String name) throws Exception {
        return new String(Files.readAllBytes(DATA.resolve(name)), StandardCharsets.UTF_8);
    }
}
