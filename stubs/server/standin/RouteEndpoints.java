package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The route screen's endpoints: a route's timetable and stations (stubs/data/route/routes.json and
 * the stations of stubs/data/qingdaobus.sql), and its live vehicles, which move one station every
 * seconds_per_station along their segment, so that replies a while apart differ.
 */
class RouteEndpoints {

    private static final Path DATA = Paths.get("stubs", "data");

    /** api_route_info.php?route=ID: the route's header fields and all its stations; none for an unknown route. */
    static void routeInfo(HttpExchange ex, Map<String, String> query) throws Exception {
        String id = query.get("route");
        JSONObject route = routes().optJSONObject(id);
        JSONObject routes = new JSONObject(), stations = new JSONObject();
        if (route != null) {
            JSONObject header = new JSONObject(route.toString());
            header.remove("vehicles");
            routes.put(id, new JSONArray().put(header));
            JSONArray list = new JSONArray();
            for (String[] s : stations(id, null)) {
                list.put(new JSONObject().put("routeid", s[0]).put("staionname", s[1]).put("stationid", Integer.parseInt(s[2]))
                        .put("segmentid", s[3]).put("stationtype", s[4]).put("groupname", s[7]).put("direction", s[8])
                        .put("subwayname", s[9]));
            }
            stations.put(id, list);
        }
        StandInServer.send(ex, 200, "application/json", new JSONObject().put("routes", routes).put("stations", stations).toString());
    }

    /**
     * new/api_bus_route.php: where the vehicles of routeId's segmentId are ("result"), and with
     * stationseq the two nearest that have not passed that station yet ("bus", or an error when
     * none comes). Encrypted; token and timeStam must be there.
     */
    static void busRoute(HttpExchange ex, Map<String, String> query) throws Exception {
        if (isEmpty(query.get("token")) || isEmpty(query.get("timeStam"))) {
            StandInServer.send(ex, 403, "text/plain", "token and timeStam required");
            return;
        }
        JSONObject all = all();
        JSONObject route = all.getJSONObject("routes").optJSONObject(query.get("routeId"));
        JSONArray vehicles = route == null ? null : route.getJSONObject("vehicles").optJSONArray(query.get("segmentId"));
        List<String[]> stations = stations(query.get("routeId"), query.get("segmentId"));
        long period = all.getLong("seconds_per_station");
        long step = System.currentTimeMillis() / 1000 / period;
        String arrived = new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(step * period * 1000));
        int target = -1;
        for (int i = 0; query.containsKey("stationseq") && i < stations.size(); i++) {
            if (stations.get(i)[5].equals(query.get("stationseq"))) target = i;
        }
        JSONArray result = new JSONArray();
        List<JSONObject> coming = new ArrayList<>();
        for (int i = 0; vehicles != null && !stations.isEmpty() && i < vehicles.length(); i++) {
            JSONObject v = vehicles.getJSONObject(i);
            int at = (int) ((step + (long) i * stations.size() / vehicles.length()) % stations.size());
            String seq = String.valueOf(Integer.parseInt(stations.get(at)[5]));
            result.put(new JSONObject().put("stationseq", seq).put("car_num", v.getString("car_num"))
                    .put("time_to_there", arrived).put("iskongtiao", v.getInt("iskongtiao")).put("iskuaiche", 0));
            if (at < target) {
                coming.add(new JSONObject().put("car_num", v.getString("car_num")).put("current_station_name", stations.get(at)[1])
                        .put("station_count_remain", String.valueOf(target - at)).put("time_to_there", (target - at) * period / 60 + "分钟")
                        .put("distance", "").put("stationseq", seq).put("routeid", query.get("routeId"))
                        .put("iskongtiao", v.getInt("iskongtiao")).put("iskuaiche", 0));
            }
        }
        JSONObject reply = new JSONObject().put("nexttime", all.getString("nexttime")).put("result", result);
        if (query.containsKey("stationseq")) {
            coming.sort((a, b) -> a.optInt("station_count_remain") - b.optInt("station_count_remain"));
            if (coming.isEmpty()) {
                reply.put("bus", new JSONObject().put("error", "该站暂无来车")).put("error", "该站暂无来车");
            } else {
                reply.put("bus", new JSONArray(coming.subList(0, Math.min(2, coming.size()))));
            }
        }
        StandInServer.send(ex, 200, "text/plain", ReplyCipher.encrypt(reply.toString()));
    }

    private static JSONObject all() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(DATA.resolve("route").resolve("routes.json")), StandardCharsets.UTF_8));
    }

    private static JSONObject routes() throws Exception {
        return all().getJSONObject("routes");
    }

    /**
     * The STATIONS rows of qingdaobus.sql for the route (all, if null) and segment (unless null), in their order:
     * route_id, station_name, station_id, segment_id, station_type, station_seq, route_name,
     * group_name, direction, subwayname.
     */
    static List<String[]> stations(String routeId, String segmentId) throws Exception {
        List<String[]> rows = new ArrayList<>();
        String sql = new String(Files.readAllBytes(DATA.resolve("qingdaobus.sql")), StandardCharsets.UTF_8);
        Matcher row = Pattern.compile("\\('([^']*)','([^']*)','([^']*)','([^']*)','([^']*)','([^']*)','([^']*)','([^']*)',(\\d+),'([^']*)'\\)")
                .matcher(sql.substring(sql.indexOf("INSERT INTO STATIONS")));
        while (row.find()) {
            String[] s = new String[10];
            for (int i = 0; i < 10; i++) s[i] = row.group(i + 1);
            if ((routeId == null || s[0].equals(routeId)) && (segmentId == null || s[3].equals(segmentId))) rows.add(s);
        }
        return rows;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
