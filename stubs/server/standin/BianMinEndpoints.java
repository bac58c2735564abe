package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The services tab's endpoints of the stand-in server, from the data under stubs/data/bianmin:
 * the service cards with the hotlines, the notices paged, and the card service points by area.
 */
class BianMinEndpoints {

    static final Path DATA = Paths.get("stubs", "data", "bianmin");

    private static JSONObject services() throws Exception {
        return new JSONObject(read("services.json"));
    }

    /** The cards in the order of their sort number, and the hotlines; an app that sends no version is told to update. */
    static String services(HttpExchange ex) throws Exception {
        String version = ex.getRequestHeaders().getFirst("APPVERSION");
        if (version == null || version.isEmpty()) {
            return new JSONObject().put("error", "请更新到最新版本").toString();
        }
        JSONObject services = services();
        List<JSONObject> cards = list(services.getJSONArray("url"));
        cards.sort((a, b) -> Integer.compare(a.optInt("sort"), b.optInt("sort")));
        return services.put("url", new JSONArray(cards)).toString();
    }

    private static List<JSONObject> list(JSONArray array) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
        return list;
    }

    /** A card's web page: its title, from the card whose url it is. */
    static String page(String url) throws Exception {
        JSONArray cards = services().getJSONArray("url");
        for (int i = 0; i < cards.length(); i++) {
            if (cards.getJSONObject(i).getString("url").equals(url)) {
                return "<html><body><h1>" + cards.getJSONObject(i).getString("des") + "</h1></body></html>";
            }
        }
        return null;
    }

    /** Page p (from 1) of the notices, newest first, 20 a page; past the end an empty list. */
    static String notices(Map<String, String> query) throws Exception {
        int page = Integer.parseInt(query.getOrDefault("p", "1"));
        List<JSONObject> all = list(new JSONArray(read("notices.json")));
        all.sort((a, b) -> b.optString("dateline").compareTo(a.optString("dateline")));
        int from = Math.min(all.size(), Math.max(0, (page - 1) * 20));
        return new JSONArray(all.subList(from, Math.min(all.size(), from + 20))).toString();
    }

    /** The card service points grouped by area: [{"name":area,"shop":[{name,address,phone}…]}…]. */
    static String points() throws Exception {
        JSONArray points = new JSONArray(read("points.json"));
        Map<String, JSONArray> areas = new LinkedHashMap<>();
        for (int i = 0; i < points.length(); i++) {
            JSONObject point = points.getJSONObject(i);
            areas.computeIfAbsent(point.getString("area"), k -> new JSONArray())
                    .put(new JSONObject().put("name", point.getString("name"))
                            .put("address", point.getString("address")).put("phone", point.getString("phone")));
        }
        List<JSONObject> result = new ArrayList<>();
        for (Map.Entry<String, JSONArray> area : areas.entrySet()) {
            result.add(new JSONObject().put("name", area.getKey()).put("shop", area.getValue()));
        }
        return new JSONArray(result).toString();
    }

    private static String read(String name) throws Exception {
        return new String(Files.readAllBytes(DATA.resolve(name)), StandardCharsets.UTF_8);
    }
}
