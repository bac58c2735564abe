package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;


/**
 * The older version's real-time endpoints: the version check (ver.php), the station ads and the ad
 * pages (ad.php), the route data updates (their list and zips) and the buses approaching a stop
 * (api_bus_5*.php), answered from stubs/data/realtime. Bus replies are 3DES-encrypted as the app's
 * TripleDESTest decrypts them, with the key both read from src/main/resources/tripledes.properties.
 */
class RealtimeEndpoints {

    private static final Path DATA = Paths.get("stubs", "data", "realtime");

    private static String read(String name) throws Exception {
        return new String(Files.readAllBytes(DATA.resolve(name)), StandardCharsets.UTF_8);
    }

    /** The latest app version, for any product the form names. */
    static String ver(Map<String, String> form) throws Exception {
        return read("ver.json");
    }

    /** The ads of a stop: those of its segment and those of every segment. */
    static String stationAds(Map<String, String> query) throws Exception {
        JSONArray all = new JSONArray(read("station_ads.json")), ads = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            String segment = all.getJSONObject(i).getString("segment");
            if (segment.isEmpty() || segment.equals(query.get("segment"))) ads.put(all.getJSONObject(i));
        }
        return ads.toString();
    }

    static String banner() throws Exception {
        return read("banner.html");
    }

    /** An ad's own page. */
    static String adPage(Map<String, String> query) throws Exception {
        JSONArray all = new JSONArray(read("station_ads.json"));
        for (int i = 0; i < all.length(); i++) {
            JSONObject ad = all.getJSONObject(i);
            if (ad.getString("id").equals(query.get("id"))) {
                return "<html><head><meta charset=\"utf-8\"><title>" + ad.getString("title") + "</title></head><body><h3>"
                        + ad.getString("title") + "</h3><p>" + ad.getString("content") + "</p></body></html>";
            }
        }
        return "<html><body>广告已下线</body></html>";
    }

    /** The updates newer than the app's data time, each a routes zip and a stations zip. */
    static String updateList(Map<String, String> query) throws Exception {
        long since = Long.parseLong(query.getOrDefault("time", "0"));
        JSONArray updates = new JSONArray(read("updates.json")), list = new JSONArray();
        for (int i = 0; i < updates.length(); i++) {
            JSONObject update = updates.getJSONObject(i);
            long time = update.getLong("time");
            if (time <= since) continue;
            for (String kind : new String[]{"routes", "stations"}) {
                list.put(new JSONObject().put("path", "http://transit.example/update/data/" + kind + time + ".zip")
                        .put("size", zip(kind + time + ".zip").length)
                        .put("tips", kind.equals("routes") ? update.getString("tips") : ""));
            }
        }
        return list.toString();
    }

    /** routes<time>.zip holds routes.json, stations<time>.zip stations.json, from that update. */
    static byte[] zip(String name) throws Exception {
        String kind = name.startsWith("routes") ? "routes" : "stations";
        long time = Long.parseLong(name.substring(kind.length(), name.indexOf('.')));
        JSONArray updates = new JSONArray(read("updates.json"));
        for (int i = 0; i < updates.length(); i++) {
            JSONObject update = updates.getJSONObject(i);
            if (update.getLong("time") != time) continue;
            JSONObject file = new JSONObject().put("updatetime", time).put("md5", "").put(kind, update.getJSONArray(kind));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry(kind + ".json"));
                zip.write(file.toString().getBytes(StandardCharsets.UTF_8));
            }
            return bytes.toByteArray();
        }
        return null;
    }

    /**
     * The two nearest buses of the segment that have not passed the stop (its sequence), or an error
     * when none comes; encrypted.
     */
    static String buses(String segment, String seq) throws Exception {
        JSONObject vehicles = new JSONObject(read("vehicles.json"));
        int stop = Integer.parseInt(seq);
        JSONObject reply = new JSONObject().put("stationseq", seq);
        if (!vehicles.has(segment)) {
            return ReplyCipher.encrypt(reply.put("error", "没有此线路的车辆信息").toString());
        }
        JSONArray stations = vehicles.getJSONObject(segment).getJSONArray("stations");
        JSONArray buses = vehicles.getJSONObject(segment).getJSONArray("buses");
        List<JSONObject> coming = new ArrayList<>();
        for (int i = 0; i < buses.length(); i++) {
            if (buses.getJSONObject(i).getInt("at") <= stop) coming.add(buses.getJSONObject(i));
        }
        coming.sort((a, b) -> b.optInt("at") - a.optInt("at"));
        if (coming.isEmpty()) {
            return ReplyCipher.encrypt(reply.put("error", "暂无车辆即将到站").toString());
        }
        JSONArray list = new JSONArray();
        SimpleDateFormat clock = new SimpleDateFormat("HH:mm");
        for (JSONObject bus : coming.subList(0, Math.min(2, coming.size()))) {
            int remain = stop - bus.getInt("at");
            list.put(new JSONObject().put("car_num", bus.getString("car_num"))
                    .put("current_station_name", stations.getString(bus.getInt("at") - 1))
                    .put("station_count_remain", String.valueOf(remain))
                    .put("time_to_there", clock.format(new Date(System.currentTimeMillis() + remain * 180000L)))
                    .put("last_bus", "0")
                    .put("stationseq", seq));
        }
        return ReplyCipher.encrypt(list.toString());
    }
}
