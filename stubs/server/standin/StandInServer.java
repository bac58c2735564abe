package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's own backend, which cannot be had. It answers on port 80 and 443 (the
 * self-signed stubs/keystore.p12) for every *.example host that stubs/hosts points here, and
 * computes each answer from the request and the data set under stubs/data.
 */
public class StandInServer {

    private static final Path DATA = Paths.get("stubs", "data");
    private static HttpServer http;
    private static HttpsServer https;

    /** Starts both listeners once; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (http != null) return;
        HttpHandler handler = StandInServer::handle;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", handler);
        http.start();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/keystore.p12")) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", handler);
        https.start();
    }

    public static synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        https.stop(0);
        http = null;
        https = null;
    }

    private static void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = params(ex.getRequestURI().getRawQuery());
        try {
            if (host.equals("api.example") && path.equals("/api_route.php")) {
                routeUpdate(ex);
            } else if (host.equals("transit.example") && path.equals("/api/ad.php") && "list".equals(query.get("a"))) {
                adList(ex, query);
            } else if (host.equals("transit.example") && path.equals("/api_route_info.php")) {
                RouteEndpoints.routeInfo(ex, query);
            } else if (host.equals("transit.example") && path.equals("/new/api_bus_route.php")) {
                RouteEndpoints.busRoute(ex, query);
            } else if (host.equals("transit.example") && path.startsWith("/ad/")) {
                file(ex, DATA.resolve("ad").resolve(Paths.get(path).getFileName()), "image/png");
            } else if (host.equals("transit.example") && path.equals("/api/ver.php")) {
                send(ex, 200, "application/json", RealtimeEndpoints.ver(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))));
            } else if (host.equals("api.transit.example") && path.equals("/api/ad.php") && "list".equals(query.get("a"))) {
                send(ex, 200, "application/json", RealtimeEndpoints.stationAds(query));
            } else if (host.equals("transit.example") && path.equals("/api/ad.php") && "html".equals(query.get("a"))) {
                send(ex, 200, "text/html", RealtimeEndpoints.banner());
            } else if (host.equals("transit.example") && path.equals("/api/ad.php") && "view".equals(query.get("a"))) {
                send(ex, 200, "text/html", RealtimeEndpoints.adPage(query));
            } else if (host.equals("transit.example") && path.equals("/update/list.php")) {
                send(ex, 200, "application/json", RealtimeEndpoints.updateList(query));
            } else if (host.equals("transit.example") && path.startsWith("/update/data/") && RealtimeEndpoints.zip(Paths.get(path).getFileName().toString()) != null) {
                send(ex, 200, "application/zip", RealtimeEndpoints.zip(Paths.get(path).getFileName().toString()));
            } else if (host.equals("api.transit.example") && path.equals("/api_bus_5_udp.php")) {
                send(ex, 200, "text/plain", RealtimeEndpoints.buses(query.get("segmentId"), query.get("stationId")));
            } else if (host.equals("api.transit.example") && path.equals("/api_bus_5.php")) {
                Map<String, String> form = params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                send(ex, 200, "text/plain", RealtimeEndpoints.buses(form.get("segmentId"), form.get("stationId")));
            } else if (host.equals("bus.citynews.example") && path.equals("/feedbackuser.php") && "new".equals(query.get("a"))) {
                send(ex, 200, "text/plain", OldStartEndpoints.newAnonymousId(query));
            } else if (host.equals("passport.transit-portal.example") && path.equals("/api/iphone/userlogin.php")) {
                send(ex, 200, "application/json", OldStartEndpoints.login(params(OldStartEndpoints.body(ex))));
            } else if (host.equals("transit.example") && path.equals("/api/bianmin.php")) {
                send(ex, 200, "application/json", BianMinEndpoints.services(ex));
            } else if (host.equals("transit.example") && path.equals("/api/gonggao.php") && "datapost".equals(query.get("a"))) {
                send(ex, 200, "application/json", BianMinEndpoints.notices(query));
            } else if (host.equals("transit.example") && path.equals("/api/bmaegean.php") && "jsonlist".equals(query.get("a"))) {
                send(ex, 200, "application/json", BianMinEndpoints.points());
            } else if (host.equals("transit.example") && path.endsWith(".html") && BianMinEndpoints.page("http://transit.example" + path) != null) {
                send(ex, 200, "text/html", BianMinEndpoints.page("http://transit.example" + path));
            } else if (host.equals("transit.example") && path.startsWith("/bianmin/")) {
                file(ex, BianMinEndpoints.DATA.resolve(Paths.get(path).getFileName()), "image/png");
            } else if (host.equals("transit.example") && path.equals("/feedbackuser.php") && "new".equals(query.get("a"))) {
                send(ex, 200, "text/plain", MoreEndpoints.register(query));
            } else if (host.equals("transit.example") && path.equals("/feedbackuser.php") && ex.getRequestMethod().equals("POST")) {
                send(ex, 200, "application/json", MoreEndpoints.saveFeedback(params(OldStartEndpoints.body(ex))).toString());
            } else if (host.equals("app.example") && path.equals("/download/android.php")) {
                send(ex, 200, "application/vnd.android.package-archive", MoreEndpoints.apk());
            } else if (host.equals("updates.example") && path.equals("/update/down.php") && "android".equals(query.get("ver"))) {
                file(ex, DATA.resolve("more").resolve("qingdaobus.db"), "application/octet-stream");
            } else if (host.equals("transit.example") && path.equals("/api/shiwu.php")) {
                ShiWuEndpoints.shiwu(ex, query);
            } else if (host.equals("transit.example") && path.startsWith("/upload/")) {
                ShiWuEndpoints.photo(ex, path);
            } else if (host.equals("bus.citynews.example") && path.equals("/api/chat.php") && "list".equals(query.get("a"))) {
                send(ex, 200, "application/json", OldMoreEndpoints.chatList(query));
            } else if (host.equals("bus.citynews.example") && path.equals("/api/chat.php") && "post".equals(query.get("a"))) {
                send(ex, 200, "application/json", OldMoreEndpoints.chatPost(query));
            } else if (host.equals("bus.citynews.example") && path.equals("/feedback.php")) {
                send(ex, 200, "text/plain", OldMoreEndpoints.feedback(params(OldStartEndpoints.body(ex))));
            } else if (host.equals("transit.citynews.example") && path.equals("/api/news.php") && "list".equals(query.get("a"))) {
                send(ex, 200, "application/json", OldMoreEndpoints.newsList());
            } else if (host.equals("transit.citynews.example") && path.equals("/api/news.php") && "view".equals(query.get("a"))) {
                send(ex, 200, "text/html", OldMoreEndpoints.newsPage(query));
            } else if (host.equals("app.citynews.example") && path.equals("/shoujikehuduan/api_banben.php")) {
                send(ex, 200, "application/json", RealtimeEndpoints.ver(params(OldStartEndpoints.body(ex))));
            } else if (host.equals("transit.example") && path.equals("/update/down.php")) {
                send(ex, 200, "application/octet-stream", OldMoreEndpoints.routeDatabase());
            } else if (host.equals("transit.example") && path.equals("/new/api_bus_vicinity.php")) {
                Tab1Endpoints.vicinity(ex, query);
            } else if (host.equals("transit.example") && path.equals("/new/api_bus_morestations.php")) {
                Tab1Endpoints.moreStations(ex, query);
            } else if (host.equals("transit.example") && path.equals("/new/api_bus_subwayinfo.php")) {
                send(ex, 200, "application/json", Tab1Endpoints.subwayInfo());
            } else if (host.equals("ads.example") && path.equals("/api/ad.php") && "html".equals(query.get("a"))) {
                send(ex, 200, "text/html", Tab1Endpoints.adPage());
            } else {
                send(ex, 404, "text/plain", "no such endpoint: " + host + path);
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    /** The route update: the data set's rows, with their MD5 in a header so that an app that has them skips the download. */
    private static void routeUpdate(HttpExchange ex) throws Exception {
        byte[] body = Files.readAllBytes(DATA.resolve("api_route.json"));
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(body)) md5.append(String.format("%02x", b));
        ex.getResponseHeaders().set("MD5", md5.toString());
        send(ex, 200, "application/json", body);
    }

    /** The splash ads that have not ended at the request's time (unix seconds). */
    private static void adList(HttpExchange ex, Map<String, String> query) throws Exception {
        long time = Long.parseLong(query.getOrDefault("time", String.valueOf(System.currentTimeMillis() / 1000)));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        JSONArray all = new JSONArray(new String(Files.readAllBytes(DATA.resolve("ads.json")), StandardCharsets.UTF_8));
        JSONArray current = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject ad = all.getJSONObject(i);
            if (format.parse(ad.getString("end")).getTime() / 1000 > time) current.put(ad);
        }
        send(ex, 200, "application/json", current.toString());
    }

    private static void file(HttpExchange ex, Path file, String type) throws IOException {
        if (Files.exists(file)) send(ex, 200, type, Files.readAllBytes(file));
        else send(ex, 404, "text/plain", "no such file");
    }

    private static Map<String, String> params(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return map;
    }

    static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
