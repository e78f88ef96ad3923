/*
 * Stand-in for the app's cloud server (which can't be had): an HTTP server on loopback that
 * answers the app's paths from its own state. Requests come as Volley sends them: any method, the
 * request object as {"data":{...}} or as the multipart field "data" beside files, uid and token in
 * the query. Replies are HTTP 200 with {"code":200,"msg":"...","data":...}.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class CloudServer {
    /** One request as the server sees it. */
    public static class Req {
        public String method;
        public String path;
        public final Map<String, String> query = new HashMap<>();
        public JSONObject data = new JSONObject();
        /** Uploaded files by field name, each as (file name, bytes). */
        public final Map<String, java.util.List<Map.Entry<String, byte[]>>> files = new LinkedHashMap<>();
    }

    /** What a path answers: the reply's data (null for none), or a Failure. */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** An answer with a code other than 200. */
    public static class Failure extends RuntimeException {
        final int code;

        public Failure(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A file the server hands out as it is (pictures, pages, packages). */
    public static class Raw {
        final String type;
        final byte[] bytes;

        public Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    public interface RawHandler {
        Raw get(String rest);
    }

    private static CloudServer running;
    private final HttpServer http;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, RawHandler> raws = new java.util.concurrent.ConcurrentHashMap<>();
    private Cloud cloud;

    private CloudServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-standin");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** The server of this process, started on first use on a free port of 127.0.0.1. */
    public static synchronized CloudServer get() {
        if (running == null) {
            try {
                running = new CloudServer(Integer.getInteger("cloud.standin.port", 0));
                running.cloud = new Cloud(running);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return running;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public Cloud cloud() {
        return cloud;
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public void raw(String prefix, RawHandler handler) {
        raws.put(prefix, handler);
    }

    public void unraw(String prefix) {
        raws.remove(prefix);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        for (Map.Entry<String, RawHandler> e : raws.entrySet()) {
            if (path.startsWith(e.getKey())) {
                Raw raw = e.getValue().get(path.substring(e.getKey().length()));
                System.out.println("[cloud] " + ex.getRequestMethod() + " " + path + " -> " + (raw == null ? 404 : raw.bytes.length + " bytes"));
                if (raw == null) {
                    raw = new Raw("text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    ex.sendResponseHeaders(404, raw.bytes.length);
                    try (OutputStream os = ex.getResponseBody()) {
                        os.write(raw.bytes);
                    }
                } else {
                    ex.getResponseHeaders().set("Content-Type", raw.type);
                    ex.sendResponseHeaders(200, raw.bytes.length);
                    try (OutputStream os = ex.getResponseBody()) {
                        os.write(raw.bytes);
                    }
                }
                ex.close();
                return;
            }
        }
        JSONObject reply = new JSONObject();
        try {
            Req req = read(ex);
            Handler h = routes.get(req.path);
            try {
                if (h == null) {
                    throw new Failure(404, "no such path: " + req.path);
                }
                Object data = h.handle(req);
                reply.put("code", 200).put("msg", "ok");
                if (data != null) {
                    reply.put("data", data);
                }
            } catch (Failure f) {
                reply.put("code", f.code).put("msg", f.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                reply.put("code", 500).put("msg", "server error: " + e);
            }
            log(req, reply);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void log(Req req, JSONObject reply) {
        String r = reply.toString();
        System.out.println("[cloud] " + req.method + " " + req.path + " " + req.data + " -> " + (r.length() > 300 ? r.substring(0, 300) + "…" : r));
    }

    private static Req read(HttpExchange ex) throws IOException, JSONException {
        Req req = new Req();
        req.method = ex.getRequestMethod();
        req.path = ex.getRequestURI().getPath();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String kv : q.split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) {
                    req.query.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
                }
            }
        }
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            Multipart.parse(body, type.substring(type.indexOf("boundary=") + 9), req);
        } else if (body.length > 0) {
            JSONObject o = new JSONObject(new String(body, StandardCharsets.UTF_8));
            req.data = o.optJSONObject("data") == null ? new JSONObject() : o.getJSONObject("data");
        }
        return req;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
