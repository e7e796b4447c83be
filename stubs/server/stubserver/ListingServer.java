// Stand-in for the app's listing web server (the real one can't be had here); it also stands in for the SMS and mail services by printing verification codes and passwords to its log.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/** In-memory listing server on 127.0.0.1:18319 (system property {@code stub.port} overrides). */
public class ListingServer {
    /** Answers one endpoint; params = query + form body, plus "_method" (GET/POST). */
    public interface Handler { String handle(Map<String, String> params) throws Exception; }

    public static final int DEFAULT_PORT = 18319;
    private static final String STOPPER_KEY = "stubserver.stopper"; // shared across class loaders (e.g. Robolectric sandboxes)
    private static ListingServer running;

    private final HttpServer http;          // on a free loopback port, behind the relay
    private final ServerSocket front;       // the public port; see relay()
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final LinkedList<String> logLines = new LinkedList<>();
    private JSONObject data;

    private ListingServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        reset();
        // Each area's endpoints live in a class of their own, registered here.
        StartEndpoints.register(this);
        SearchEndpoints.register(this);
        DetailEndpoints.register(this);
        RentEndpoints.register(this);
        MemberEndpoints.register(this);
        BrowseEndpoints.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; }));
        http.start();
        front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::accept, "stub-server-accept");
        t.setDaemon(true);
        t.start();
    }

    /** Starts the server (or returns the one already running in this JVM). */
    public static synchronized ListingServer start() {
        if (running != null) return running;
        Object other = System.getProperties().get(STOPPER_KEY); // a copy loaded by another class loader holds the port
        if (other instanceof Runnable) ((Runnable) other).run();
        try {
            running = new ListingServer(Integer.getInteger("stub.port", DEFAULT_PORT));
        } catch (IOException e) {
            throw new IllegalStateException("stub server cannot start", e);
        }
        Runnable stopper = running::stop;
        System.getProperties().put(STOPPER_KEY, stopper);
        return running;
    }

    public void stop() {
        try { front.close(); } catch (IOException ignored) { }
        http.stop(0);
        synchronized (ListingServer.class) {
            if (running == this) running = null;
            System.getProperties().remove(STOPPER_KEY);
        }
    }

    public int port() { return front.getLocalPort(); }

    public static void main(String[] args) throws InterruptedException {
        ListingServer s = start();
        System.out.println("[stub-server] listening on http://127.0.0.1:" + s.port() + "/");
        Thread.currentThread().join();
    }

    // ---- data ----
    /** Reloads the data from /stubserver/data.json, dropping all changes. */
    public synchronized void reset() {
        try (InputStream in = ListingServer.class.getResourceAsStream("/stubserver/data.json")) {
            if (in == null) throw new IllegalStateException("resource /stubserver/data.json not found");
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot load stub data", e);
        }
    }

    /** The whole data object (arrays HD, HF, HI, HH, members, messages, ...). */
    public synchronized JSONObject data() { return data; }

    /** Named array, created empty if absent. */
    public synchronized JSONArray array(String name) {
        JSONArray a = data.optJSONArray(name);
        if (a == null) { a = new JSONArray(); try { data.put(name, a); } catch (JSONException e) { throw new IllegalStateException(e); } }
        return a;
    }

    public JSONArray listings(String type) { return array(type); }
    public JSONArray members() { return array("members"); }
    public JSONArray messages() { return array("messages"); }

    /** First object in array {@code name} whose {@code key} equals {@code value} (as text), or null. */
    public synchronized JSONObject find(String name, String key, String value) {
        JSONArray a = array(name);
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null && value != null && value.equals(o.optString(key, null))) return o;
        }
        return null;
    }

    /** Listing of a type (HD/HF/HI/HH) by its id (key type+"04", e.g. HD04). */
    public JSONObject listing(String type, String id) { return find(type, type + "04", id); }

    public JSONObject member(String id) { return find("members", "XC01", id); }

    /** The member named by cusid (id XC01 or email XA02) whose stored password's MD5 hex is the password sent, or null. */
    public JSONObject login(Map<String, String> p) throws Exception {
        String cusid = p.getOrDefault("cusid", "");
        JSONObject m = member(cusid) != null ? member(cusid) : find("members", "XA02", cusid);
        return m != null && md5(m.optString("password")).equals(p.get("password")) ? m : null;
    }

    /** Lowercase MD5 hex of the text, as the app sends passwords. */
    public static String md5(String plain) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(plain.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    // ---- handlers and logging ----
    /** Registers {@code name} ("house_json" for /app/house_json, "iyu/check/obj-data-sum/json" for /iyu/...). */
    public void register(String name, Handler h) { handlers.put(name, h); }

    public void log(String line) {
        System.out.println("[stub-server] " + line);
        synchronized (logLines) { logLines.add(line); if (logLines.size() > 500) logLines.removeFirst(); }
    }

    /** The last 500 log lines (without prefix), oldest first. */
    public List<String> logLines() { synchronized (logLines) { return new ArrayList<>(logLines); } }

    // ---- relay: the app (JDK HttpURLConnection under Robolectric) sends query values unencoded (raw UTF-8,
    // spaces, lone '%', '|', '{'), which HttpServer rejects with 400. As Android's own stack would, the relay
    // percent-encodes the request line, asks for one request per connection, and passes the bytes on. ----
    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket c = front.accept();
                Thread t = new Thread(() -> relay(c), "stub-server-relay");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) { /* closed */ }
        }
    }

    private void relay(Socket c) {
        try (c; Socket b = new Socket(InetAddress.getByName("127.0.0.1"), http.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int ch; (ch = in.read()) != -1 && ch != '\n'; ) line.write(ch);
            String head = encodeRequestLine(line.toString(StandardCharsets.UTF_8).trim()) + "\r\nConnection: close\r\n";
            b.getOutputStream().write(head.getBytes(StandardCharsets.ISO_8859_1));
            Thread up = new Thread(() -> { try { in.transferTo(b.getOutputStream()); } catch (IOException ignored) { } });
            up.setDaemon(true);
            up.start();
            b.getInputStream().transferTo(c.getOutputStream());
        } catch (IOException ignored) { }
    }

    static String encodeRequestLine(String l) {
        int a = l.indexOf(' '), z = l.lastIndexOf(" HTTP/");
        if (a < 0 || z <= a) return l;
        byte[] t = l.substring(a + 1, z).getBytes(StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder(l.substring(0, a + 1));
        for (int i = 0; i < t.length; i++) {
            int ch = t[i] & 0xFF;
            boolean escape = ch == '%' && i + 2 < t.length && Character.digit(t[i + 1], 16) >= 0 && Character.digit(t[i + 2], 16) >= 0;
            if (escape || ch < 128 && (Character.isLetterOrDigit(ch) || "-._~!$&'()*+,;=:@/?".indexOf(ch) >= 0)) sb.append((char) ch);
            else sb.append(String.format("%%%02X", ch));
        }
        return sb.append(l.substring(z)).toString();
    }

    // ---- HTTP ----
    private void serve(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/upload/") || path.startsWith("/images/")) {
                send(ex, 200, "image/png", png(path));
                return;
            }
            String name = path.startsWith("/app/") ? path.substring(5) : path.startsWith("/iyu/") ? path.substring(1) : null;
            Handler h = name == null ? null : handlers.get(name);
            String tail = "";
            if (h == null && name != null && name.lastIndexOf('/') > 0) { // a handler for a path prefix ending in '/'
                tail = name.substring(name.lastIndexOf('/') + 1);
                h = handlers.get(name.substring(0, name.lastIndexOf('/') + 1));
            }
            if (h == null) {
                log("404 " + ex.getRequestMethod() + " " + path);
                send(ex, 404, "text/plain; charset=UTF-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> params = new LinkedHashMap<>();
            parse(ex.getRequestURI().getRawQuery(), params);
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            params.put("_method", ex.getRequestMethod());
            params.put("_path", tail);
            log(ex.getRequestMethod() + " " + path + " " + params);
            try {
                String body = h.handle(params);
                send(ex, 200, "text/plain; charset=UTF-8", (body == null ? "" : body).getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                log("500 " + path + ": " + e);
                e.printStackTrace(System.out);
                send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static void parse(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    /** A 64x48 solid-colour PNG whose colour follows the path. */
    static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = path.hashCode() & 0xFFFFFF;
        for (int y = 0; y < 48; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
