package za.co.minotia.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend (the elections web services, the UGC service and photo upload,
 * the CMS article, component and poll services, the push registration and URL resolver services).
 * It runs on this machine with the JDK's HttpServer, reads small data files from stubs/server/data
 * and computes every answer from them; what the app sends is kept in memory.
 * start() binds 127.0.0.1 on the port of system property stub.port (default 18080) once per JVM.
 */
public class StubBackend {
    static final ObjectMapper JSON = new ObjectMapper();
    /** What the ping path answers: this JVM's name, the same in every class loader */
    static final String ID = "stand-in backend " + java.lang.management.ManagementFactory.getRuntimeMXBean().getName();
    static final String PING = "/__stub/ping";
    static HttpServer server;
    static int port;
    static final List<Route> routes = new ArrayList<Route>();

    /**
     * Starts the server unless this JVM already runs one (possibly from another class loader). While
     * another JVM's stand-in holds the port, it waits up to 90 s for it to go, then shares it.
     */
    public static synchronized int start() {
        port = Integer.getInteger("stub.port", 18080);
        if (server != null || ID.equals(ping())) return port;
        long until = System.currentTimeMillis() + 90000;
        try {
            while (true) {
                try {
                    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
                    break;
                } catch (BindException e) {
                    if (System.currentTimeMillis() > until) { if (ping() != null) return port; throw e; }
                    Thread.sleep(250);
                }
            }
            Data.load("http://127.0.0.1:" + port + "/");
            routes.clear();
            Results.routes();
            Services.routes();
            CmsContent.routes();
            server.createContext("/", StubBackend::serve);
            server.setExecutor(Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "stub-backend"); t.setDaemon(true); return t; }));
            // HttpServer's dispatcher thread takes its daemon flag from the thread that starts it
            Thread t = new Thread(server::start); t.setDaemon(true); t.start(); t.join();
            return port;
        } catch (Exception e) {
            if (server != null) server.stop(0);
            server = null;
            throw new IllegalStateException("stand-in backend cannot start on port " + port, e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println("stand-in backend on http://127.0.0.1:" + start() + "/");
        Thread.currentThread().join();
    }

    static String dataDir() {
        return System.getProperty("stub.data", "stubs/server/data");
    }

    static String ping() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + PING).openConnection();
            c.setConnectTimeout(1000);
            c.setReadTimeout(2000);
            return new String(read(c.getInputStream()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    // ---- routing ----

    interface H { Object h(Req r) throws Exception; }

    static class Route {
        final String method; final String[] segs; final H h;
        Route(String method, String path, H h) { this.method = method; this.segs = split(path); this.h = h; }
    }

    /** A request: decoded path parameters, query and body. */
    static class Req {
        final Map<String, String> p = new LinkedHashMap<String, String>(), q = new LinkedHashMap<String, String>();
        byte[] body; String contentType;
        String p(String k) { return p.get(k); }
        String q(String k) { return q.get(k); }
        JsonNode json() throws IOException { return body.length == 0 ? JSON.nullNode() : JSON.readTree(body); }
        String text(String k) throws IOException { JsonNode n = json().get(k); return n == null || n.isNull() ? null : n.asText(); }
    }

    /** A reply that is not JSON. */
    static class Raw {
        final int status; final String type; final byte[] body;
        Raw(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    static class Fail extends RuntimeException {
        final int status;
        Fail(int status, String msg) { super(msg); this.status = status; }
    }

    static void get(String path, H h) { routes.add(new Route("GET", path, h)); }
    static void post(String path, H h) { routes.add(new Route("POST", path, h)); }

    static String[] split(String path) {
        List<String> l = new ArrayList<String>();
        for (String s : path.split("/")) if (!s.isEmpty()) l.add(s);
        return l.toArray(new String[0]);
    }

    /** Among the routes that match, a literal segment wins over a parameter at the first place they differ. */
    static Route match(String method, String[] segs, Map<String, String> params) {
        Route best = null;
        for (Route r : routes) {
            if (!r.method.equals(method) || r.segs.length != segs.length) continue;
            boolean ok = true;
            for (int i = 0; i < segs.length && ok; i++)
                ok = r.segs[i].startsWith("{") || r.segs[i].equalsIgnoreCase(segs[i]);
            if (ok && (best == null || moreLiteral(r, best))) best = r;
        }
        if (best != null)
            for (int i = 0; i < segs.length; i++)
                if (best.segs[i].startsWith("{")) params.put(best.segs[i].substring(1, best.segs[i].length() - 1), segs[i]);
        return best;
    }

    static boolean moreLiteral(Route a, Route b) {
        for (int i = 0; i < a.segs.length; i++) {
            boolean la = !a.segs[i].startsWith("{"), lb = !b.segs[i].startsWith("{");
            if (la != lb) return la;
        }
        return false;
    }

    static void serve(HttpExchange x) throws IOException {
        int status = 200; String type = "application/json; charset=utf-8"; byte[] out;
        try {
            String path = x.getRequestURI().getRawPath();
            if (path.equals(PING)) {
                out = ID.getBytes(StandardCharsets.UTF_8); type = "text/plain";
            } else {
                Req r = new Req();
                String[] raw = split(path);
                for (int i = 0; i < raw.length; i++) raw[i] = URLDecoder.decode(raw[i].replace("+", "%2B"), "UTF-8");
                String query = x.getRequestURI().getRawQuery();
                if (query != null)
                    for (String kv : query.split("&")) {
                        int e = kv.indexOf('=');
                        r.q.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), "UTF-8"), e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
                    }
                r.body = read(x.getRequestBody());
                r.contentType = x.getRequestHeaders().getFirst("Content-Type");
                Route route = match(x.getRequestMethod(), raw, r.p);
                if (route == null) throw new Fail(404, "no route for " + x.getRequestMethod() + " " + path);
                Object res = route.h.h(r);
                if (res == null) { status = 204; out = new byte[0]; }
                else if (res instanceof Raw) { Raw w = (Raw) res; status = w.status; type = w.type; out = w.body; }
                else out = JSON.writeValueAsBytes(res);
            }
        } catch (Fail f) {
            status = f.status; out = JSON.writeValueAsBytes(obj("message", f.getMessage()));
        } catch (Exception e) {
            status = 500; out = JSON.writeValueAsBytes(obj("message", String.valueOf(e)));
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        OutputStream os = x.getResponseBody();
        os.write(out);
        os.close();
    }

    // ---- helpers ----

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        in.close();
        return b.toByteArray();
    }

    /** An ordered JSON object from key, value pairs. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static List<String> lines(String file) throws IOException {
        List<String> l = new ArrayList<String>();
        for (String s : Files.readAllLines(Paths.get(dataDir(), file), StandardCharsets.UTF_8))
            if (!s.isEmpty() && !s.startsWith("#")) l.add(s);
        return l;
    }

    static JsonNode jsonFile(String file) throws IOException {
        return JSON.readTree(Files.readAllBytes(Paths.get(dataDir(), file)));
    }

    /** The date format the app parses server dates with (DateFormatting.serverDateFormat). */
    static String serverDate(Date d) {
        return new SimpleDateFormat("yyyy/MM/dd hh:mm:ss a", Locale.ENGLISH).format(d);
    }
}
