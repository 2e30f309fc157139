// Stand-in for the app's backend server (not the real one): a small HTTP server on 127.0.0.1 that
// answers every call of ApiService from the in-memory State. Plumbing, routing, and the parsing of
// query strings, url-encoded forms and multipart bodies live here.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each request has its leading and trailing slashes trimmed. A path under files/ is served
 * straight from state.files with a type chosen by file extension. Any other path goes to a handler
 * registered by Accounts, People or Talk, which runs while holding the lock on state so requests
 * on the four pool threads never overlap in the model. An unknown path gets a 404 and a
 * RuntimeException gets a 500. The per-path call counts and the active/lastDone pair let tests
 * check traffic and wait with quietFor until the server is idle.
 */
public class StubServer {

    /** The model; tests use its setup methods and lookups. */
    public final State state;
    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Integer> calls = new ConcurrentHashMap<>();
    private final java.util.concurrent.atomic.AtomicInteger active = new java.util.concurrent.atomic.AtomicInteger();
    private volatile long lastDone = System.currentTimeMillis();

    interface Handler {
        String handle(Req r);
    }

    /** A file part of a multipart request. */
    static class Upload {
        String filename, type;
        byte[] data;
    }

    /** One request's parameters (query, form or multipart text parts) and file parts. */
    static class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, Upload> files = new HashMap<>();
        final long now = System.currentTimeMillis();

        /** The value, or null when absent or empty. */
        String s(String name) {
            String v = p.get(name);
            return v == null || v.isEmpty() ? null : v;
        }

        /** The value, "" when absent. */
        String str(String name) {
            String v = p.get(name);
            return v == null ? "" : v;
        }

        long l(String name, long def) {
            String v = s(name);
            if (v == null) return def;
            try {
                return Long.parseLong(v.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        int i(String name, int def) {
            String v = s(name);
            if (v == null) return def;
            try {
                return Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        state = new State(base);
        Accounts accounts = new Accounts(state);
        People people = new People(state);
        Talk talk = new Talk(state);
        accounts.register(routes);
        people.register(routes);
        talk.register(routes);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        http.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes any free port. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "http://127.0.0.1:<port>/" */
    public String baseUrl() {
        return base;
    }

    /** How many requests reached this path (e.g. "users/registAll"). */
    public int calls(String path) {
        return calls.getOrDefault(path, 0);
    }

    /** True when no request is being answered and none came for the given time. */
    public boolean quietFor(long millis) {
        return active.get() == 0 && System.currentTimeMillis() - lastDone >= millis;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private void exchange(HttpExchange ex) throws IOException {
        active.incrementAndGet();
        try {
            String path = ex.getRequestURI().getPath();
            while (path.startsWith("/")) path = path.substring(1);
            while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
            if (path.startsWith("files/")) {
                byte[] data = state.files.get(path.substring(6));
                if (data == null) {
                    send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, contentType(path), data);
                }
                return;
            }
            Handler h = routes.get(path);
            if (h == null) {
                send(ex, 404, "text/plain; charset=UTF-8", State.fail("not found").getBytes(StandardCharsets.UTF_8));
                return;
            }
            calls.merge(path, 1, Integer::sum);
            Req req = new Req();
            parseUrlEncoded(ex.getRequestURI().getRawQuery(), req.p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
                parseMultipart(body, type, req);
            } else if (body.length > 0) {
                parseUrlEncoded(new String(body, StandardCharsets.UTF_8), req.p);
            }
            String reply;
            synchronized (state) {
                reply = h.handle(req);
            }
            // The app's web pages (tutorials/, the news popup) are HTML; every other reply is tab rows.
            send(ex, 200, reply.startsWith("<") ? "text/html; charset=UTF-8" : "text/plain; charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=UTF-8", State.fail("server error: " + e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
            lastDone = System.currentTimeMillis();
            active.decrementAndGet();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }

    static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".webp")) return "image/webp";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".3gp")) return "video/3gpp";
        if (n.endsWith(".mov")) return "video/quicktime";
        if (n.endsWith(".wmv")) return "video/x-ms-wmv";
        if (n.endsWith(".avi")) return "video/x-msvideo";
        if (n.endsWith(".html")) return "text/html; charset=UTF-8";
        return "application/octet-stream";
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static void parseUrlEncoded(String s, Map<String, String> out) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(decode(k), decode(v));
        }
    }

    /** Minimal multipart/form-data reader: text parts become parameters, parts with a filename become uploads. */
    private static void parseMultipart(byte[] body, String contentType, Req req) {
        String boundary = null;
        for (String part : contentType.split(";")) {
            part = part.trim();
            if (part.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                boundary = part.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) return;
        // ISO-8859-1 maps every byte to one char, so offsets in the string are offsets in the bytes.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        int pos = all.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (all.startsWith("--", start)) break;
            int headersEnd = all.indexOf("\r\n\r\n", start);
            int next = all.indexOf("\r\n" + delim, start);
            if (headersEnd < 0 || next < 0 || headersEnd > next) break;
            String headers = all.substring(start, headersEnd);
            byte[] data = all.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            String name = null, filename = null, type = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    name = headerParam(line, "name");
                    filename = headerParam(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    type = line.substring(13).trim();
                }
            }
            if (name != null) {
                if (filename != null) {
                    Upload up = new Upload();
                    up.filename = decode(new String(filename.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                    up.type = type;
                    up.data = data;
                    if (data.length > 0) req.files.put(name, up);
                } else {
                    req.p.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next + 2;
        }
    }

    private static String headerParam(String header, String key) {
        for (String part : header.split(";")) {
            part = part.trim();
            int eq = part.indexOf('=');
            if (eq > 0 && part.substring(0, eq).trim().equalsIgnoreCase(key)) {
                String v = part.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
                return v;
            }
        }
        return null;
    }
}
