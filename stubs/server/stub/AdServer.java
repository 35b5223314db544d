/*
 * A stand-in for the ad, CDN and log servers that the library talks to, which can't be had: one
 * small HTTP server on the JDK's built-in com.sun.net.httpserver. The library reaches it as an HTTP
 * proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>), so requests arrive in absolute form
 * and are told apart by host and path. It answers the ad API with the inventory in
 * stubs/data/ads/<adtype>.json, the animation config with stubs/data/app_config.json, CDN hosts
 * with the files under stubs/data/www/<host>/, the log and tracking endpoints with a success, and
 * anything else with 404; every request is recorded by path. Tests call AdServer.start(0) and
 * stop(); by hand it runs as `java -cp <classes> stub.AdServer [port]` (default 8089), which prints
 * the port. The data folder is -Dstub.data, else stubs/data found from the working directory or
 * from where this class was loaded.
 */
package stub;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdServer implements HttpHandler {
    private static final List<String> AD_API_HOSTS = Arrays.asList("net.adnetwork.example", "test-sdk.vendor.example");
    private static final String AD_API_PATH = "/request.php";
    private static final String CONFIG_HOST = "service.adnetwork.example";
    private static final String CONFIG_PATH = "/config/adn/v1/app_config";
    /** UrlAdns.getCrashUrl / getSpeedUrl / getAdFaildUrl, posted by the statistics tasks. */
    private static final String STAT_HOST = "logapi.adnetwork.example";
    private static final List<String> STAT_PATHS = Arrays.asList("/crash", "/speed", "/adfailed");
    /** AgentLogHttpTask and CrashLogHttpTask; only status 100 counts as accepted there. */
    private static final String AGENT_HOST = "logapi.adlog.example";
    private static final List<String> AGENT_PATHS = Arrays.asList("/api/optimize/soil", "/api/optimize/crash");
    /** Hosts named by the inventory's trackingurl / only_impression and clickurl fields. */
    private static final String TRACK_HOST = "track.adnetwork.example";
    private static final List<String> TRACK_PATHS = Arrays.asList("/impression", "/only_impression");
    private static final String CLICK_HOST = "click.adnetwork.example";
    private static final String CLICK_PATH = "/click";

    private static final int SUCCESS = 200;
    private static final int CONDITION_ERROR = 201;
    private static final int NOAD = 300;
    private static final Pattern AD_TYPE = Pattern.compile("\"adtype\"\\s*:\\s*\"([^\"]*)\"");

    private final File dataDir;
    private final HttpServer server;
    private final ExecutorService pool;
    private final Map<String, List<String>> received = new HashMap<String, List<String>>();

    private AdServer(File dataDir, HttpServer server, ExecutorService pool) {
        this.dataDir = dataDir;
        this.server = server;
        this.pool = pool;
    }

    /** Starts a server on 127.0.0.1 at port (0 picks a free one); all its threads are daemons. */
    public static AdServer start(int port) {
        try {
            final HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stub-ad-server");
                t.setDaemon(true);
                return t;
            });
            AdServer s = new AdServer(findDataDir(), http, pool);
            http.createContext("/", s);
            http.setExecutor(pool);
            // The dispatcher thread takes its daemon flag from the thread that starts it.
            Thread starter = new Thread(http::start, "stub-ad-server-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /**
     * What requests to this path received, in order: the decoded params JSON for the ad API, the
     * body for a POST (the form text), otherwise the raw query string ("" when there is none).
     */
    public List<String> received(String path) {
        synchronized (received) {
            List<String> list = received.get(path);
            return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        AdServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println(s.port());
        System.out.flush();
        Thread.currentThread().join();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            dispatch(ex);
        } catch (RuntimeException e) {
            reply(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void dispatch(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String host = uri.getHost();
        if (host == null) {
            host = ex.getRequestHeaders().getFirst("Host");
            if (host != null && host.indexOf(':') >= 0) {
                host = host.substring(0, host.indexOf(':'));
            }
        }
        host = host == null ? "" : host.toLowerCase();
        String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
        String query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        boolean post = "POST".equalsIgnoreCase(ex.getRequestMethod());

        if (AD_API_HOSTS.contains(host) && AD_API_PATH.equals(path)) {
            adApi(ex, path, post ? query + "&" + body : query);
            return;
        }
        record(path, post ? body : query);
        if (CONFIG_HOST.equals(host) && CONFIG_PATH.equals(path)) {
            File f = new File(dataDir, "app_config.json");
            reply(ex, 200, "application/json", Files.readAllBytes(f.toPath()));
        } else if (STAT_HOST.equals(host) && STAT_PATHS.contains(path)) {
            reply(ex, 200, "application/json", utf8("{\"status\":200,\"msg\":\"ok\"}"));
        } else if (AGENT_HOST.equals(host) && AGENT_PATHS.contains(path)) {
            reply(ex, 200, "application/json", utf8("{\"status\":100,\"msg\":\"ok\"}"));
        } else if (TRACK_HOST.equals(host) && TRACK_PATHS.contains(path)) {
            reply(ex, 200, "text/plain", utf8("ok"));
        } else if (CLICK_HOST.equals(host) && CLICK_PATH.equals(path) && param(query, "to") != null) {
            // A click tracker: answers with a redirect to the ad's target, an APK or a market link.
            ex.getResponseHeaders().set("Location", URLDecoder.decode(param(query, "to"), "UTF-8"));
            reply(ex, 302, "text/plain", new byte[0]);
        } else {
            file(ex, host, path);
        }
    }

    /**
     * The ad API. The single parameter p holds the lower-cased params JSON, Base64-encoded and
     * URL-encoded once by the caller and maybe once more by the HTTP client. The answer is the
     * Base64 of {status, msg, adtype, data}, data being the inventory array for that ad type.
     */
    private void adApi(HttpExchange ex, String path, String query) throws IOException {
        String raw = param(query, "p");
        String params = decodeParams(raw);
        record(path, params != null ? params : query);
        String json;
        Matcher m = params == null ? null : AD_TYPE.matcher(params);
        if (m == null || !m.find()) {
            json = "{\"status\":" + CONDITION_ERROR + ",\"msg\":\"bad params\"}";
        } else {
            String adtype = m.group(1);
            File inventory = new File(dataDir, "ads/" + adtype + ".json");
            if (adtype.matches("[a-z_]+") && inventory.isFile()) {
                String data = new String(Files.readAllBytes(inventory.toPath()), StandardCharsets.UTF_8).trim();
                json = "{\"status\":" + SUCCESS + ",\"msg\":\"success\",\"adtype\":\"" + adtype + "\",\"data\":" + data + "}";
            } else {
                json = "{\"status\":" + NOAD + ",\"msg\":\"no ad\",\"adtype\":\"" + adtype + "\"}";
            }
        }
        reply(ex, 200, "text/plain", utf8(Base64.getEncoder().encodeToString(utf8(json))));
    }

    private static String decodeParams(String raw) {
        if (raw == null) {
            return null;
        }
        try {
            String s = raw;
            for (int i = 0; i < 3 && s.indexOf('%') >= 0; i++) {
                s = URLDecoder.decode(s, "UTF-8");
            }
            // Base64 has no spaces: any here were '+' signs that a decode turned into spaces.
            s = s.replace(' ', '+');
            return new String(Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8);
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    /** A CDN file: stubs/data/www/<host>/<path>, or 404. */
    private void file(HttpExchange ex, String host, String path) throws IOException {
        File root = new File(dataDir, "www/" + host).getCanonicalFile();
        File f = new File(root, path).getCanonicalFile();
        if (host.isEmpty() || !f.isFile() || !f.getPath().startsWith(root.getPath() + File.separator)) {
            reply(ex, 404, "text/plain", utf8("not found"));
            return;
        }
        reply(ex, 200, contentType(f.getName()), Files.readAllBytes(f.toPath()));
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        } else if (name.endsWith(".html")) {
            return "text/html; charset=utf-8";
        } else if (name.endsWith(".json")) {
            return "application/json";
        }
        return "application/octet-stream";
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", type);
        if ("HEAD".equalsIgnoreCase(ex.getRequestMethod())) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
    }

    /** The raw (still encoded) value of name in a query or form text; stray '?' are skipped. */
    private static String param(String query, String name) {
        for (String part : query.split("&")) {
            while (part.startsWith("?")) {
                part = part.substring(1);
            }
            if (part.startsWith(name + "=")) {
                return part.substring(name.length() + 1);
            }
        }
        return null;
    }

    private void record(String path, String value) {
        synchronized (received) {
            List<String> list = received.get(path);
            if (list == null) {
                list = new ArrayList<String>();
                received.put(path, list);
            }
            list.add(value);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static File findDataDir() {
        String prop = System.getProperty("stub.data");
        if (prop != null) {
            return new File(prop);
        }
        List<File> starts = new ArrayList<File>();
        starts.add(new File("").getAbsoluteFile());
        try {
            starts.add(new File(AdServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception e) {
            // no code source: the working directory alone is searched
        }
        for (File dir : starts) {
            for (File d = dir; d != null; d = d.getParentFile()) {
                File data = new File(d, "stubs/data");
                if (new File(data, "ads").isDirectory()) {
                    return data;
                }
            }
        }
        return new File("stubs/data");
    }
}
