package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The real-time tab's endpoints: the stops near a coordinate (the places of stubs/data/amap/qingdao.txt
 * that are stations of stubs/data/qingdaobus.sql), how many stops the nearest bus still has to go to a
 * stop (the vehicles of stubs/data/route/routes.json, moving as RouteEndpoints moves them), the subway
 * lines' colours and the ad strip's page (stubs/data/tab1).
 */
class Tab1Endpoints {

    private static final Path DATA = Paths.get("stubs", "data");

    /** new/api_bus_vicinity.php?longitude&latitude: the stations within 3 km, nearest first, each with the routes stopping there. Encrypted. */
    static void vicinity(HttpExchange ex, Map<String, String> query) throws Exception {
        if (!signed(ex, query)) return;
        double lat = Double.parseDouble(query.get("latitude")), lng = Double.parseDouble(query.get("longitude"));
        List<String[]> stations = RouteEndpoints.stations(null, null);
        List<JSONObject> near = new ArrayList<>();
        for (String line : Files.readAllLines(DATA.resolve("amap").resolve("qingdao.txt"), StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|");
            if (!f[0].equals("place")) continue;
            long distance = Math.round(distance(lat, lng, Double.parseDouble(f[4]), Double.parseDouble(f[5])));
            JSONArray routes = new JSONArray();
            for (String[] s : stations) {
                if (s[1].equals(f[1])) routes.put(new JSONObject().put("routeid", s[0]).put("segmentid", s[3]).put("stationseq", s[5]));
            }
            if (distance <= 3000 && routes.length() > 0) {
                near.add(new JSONObject().put("stationname", f[1]).put("distance", String.valueOf(distance)).put("route", routes));
            }
        }
        near.sort((a, b) -> Long.compare(a.optLong("distance"), b.optLong("distance")));
        StandInServer.send(ex, 200, "text/plain", ReplyCipher.encrypt(new JSONArray(near).toString()));
    }

    /**
     * new/api_bus_morestations.php?normal=routeid,segmentid,stationseq|…: for each stop the stops
     * the nearest bus still has to go, or an error when none is on its way; the same for the
     * express (kuaiche) and air-conditioned (kongtiao) stops, which run on the segment they name,
     * counting its vehicles (air-conditioned ones only for kongtiao), under their route and the
     * unpadded seq, as the app reads them. Encrypted.
     */
    static void moreStations(HttpExchange ex, Map<String, String> query) throws Exception {
        if (!signed(ex, query)) return;
        JSONObject all = new JSONObject(new String(Files.readAllBytes(DATA.resolve("route").resolve("routes.json")), StandardCharsets.UTF_8));
        long step = System.currentTimeMillis() / 1000 / all.getLong("seconds_per_station");
        JSONObject reply = new JSONObject();
        for (String group : new String[]{"normal", "kuaiche", "kongtiao"}) {
            for (String stop : query.getOrDefault(group, "").split("\\|")) {
                String[] p = stop.split(",");
                if (p.length < 3) continue;
                List<String[]> stations = RouteEndpoints.stations(null, p[1]);
                JSONObject route = stations.isEmpty() ? null : all.getJSONObject("routes").optJSONObject(stations.get(0)[0]);
                JSONArray vehicles = route == null ? null : route.getJSONObject("vehicles").optJSONArray(p[1]);
                int target = -1;
                for (int i = 0; i < stations.size(); i++) {
                    if (Integer.parseInt(stations.get(i)[5]) == Integer.parseInt(p[2])) target = i;
                }
                int remain = -1;
                for (int i = 0; vehicles != null && target >= 0 && i < vehicles.length(); i++) {
                    if (group.equals("kongtiao") && vehicles.getJSONObject(i).getInt("iskongtiao") == 0) continue;
                    int at = (int) ((step + (long) i * stations.size() / vehicles.length()) % stations.size());
                    if (at < target && (remain < 0 || target - at < remain)) remain = target - at;
                }
                JSONObject count = remain < 0 ? new JSONObject().put("error", "未发车")
                        : new JSONObject().put("station_count_remain", String.valueOf(remain));
                if (!reply.has(p[0])) reply.put(p[0], new JSONObject());
                reply.getJSONObject(p[0]).put(group.equals("normal") ? p[2] : String.valueOf(Integer.parseInt(p[2])), count);
            }
        }
        StandInServer.send(ex, 200, "text/plain", ReplyCipher.encrypt(reply.toString()));
    }

    /** new/api_bus_subwayinfo.php: each subway line's colour. */
    static String subwayInfo() throws Exception {
        return new String(Files.readAllBytes(DATA.resolve("tab1").resolve("subway.json")), StandardCharsets.UTF_8);
    }

    /** ads.example/api/ad.php?a=html: the ad strip's page, with getAdList() and getTitle(url) for the app's script bridge. */
    static String adPage() throws Exception {
        return new String(Files.readAllBytes(DATA.resolve("tab1").resolve("ad.html")), StandardCharsets.UTF_8);
    }

    private static boolean signed(HttpExchange ex, Map<String, String> query) throws Exception {
        if (query.get("token") == null || query.get("token").isEmpty() || query.get("timeStam") == null) {
            StandInServer.send(ex, 403, "text/plain", "token and timeStam required");
            return false;
        }
        return true;
    }

    /** Metres between two coordinates (haversine). */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
