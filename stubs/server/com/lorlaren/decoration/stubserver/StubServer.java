/*
 * Runs an HTTP server on a fixed pool of four daemon threads and routes each request by path
 * prefix. A path queued by failNext gets a single 500, img/ gets a cached, generated solid-colour
 * PNG, and upload/ and h5/ are looked up in the Backend. For raltetor/ or app/index.php,
 * parameters are parsed from the query and from an urlencoded or multipart body. The sign is then
 * checked against the configured key and a 900-second clock window before the request goes to
 * Backend.call. Every Backend access, including the test accessors that return copies of its
 * lists, synchronizes on the Backend instance.
 */
package com.lorlaren.decoration.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the app's backend, which can't be had: the endpoints the app calls, under the Retrofit paths,
 * answering {code, description, data} from data seeded from seed.json; it checks the app's request signature
 * (key in server.properties) and serves placeholder PNG images, uploads, plain h5 pages and the analytics
 * sink named by app info. Listens on 127.0.0.1.
 */
public class StubServer implements HttpHandler {
    private static final Pattern SIZE = Pattern.compile("_(\\d+)x(\\d+)\\.png$");
    private static final int[] COLOURS = {0xE8D8C4, 0xC9D6DF, 0xD7E2C8, 0xE6C9C9, 0xD9D2E9, 0xF1E3B6, 0xC8E0E0, 0xDDDDDD};

    private final HttpServer http;
    private final ExecutorService pool;
    private final Backend api;
    private final String signKey;
    private final Map<String, byte[]> images = new HashMap<>();
    private final Set<String> failing = ConcurrentHashMap.newKeySet();

    /** One request's parameters (query, form fields or multipart text parts) and the pairs the app signed. */
    static final class Req {
        final Map<String, String> p = new LinkedHashMap<>();
        final List<String> pairs = new ArrayList<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();

        String get(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        int num(String k, int def) {
            try {
                return Integer.parseInt(get(k).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    private StubServer(int port) throws IOException {
        Properties settings = new Properties();
        settings.load(new StringReader(read("server.properties")));
        signKey = settings.getProperty("sign_key", "");
        api = new Backend("http://127.0.0.1:" + port + "/", read("seed.json"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this);
        http.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public String baseUrl() {
        return api.base;
    }

    // ---- what the server stored, for tests ----

    public List<Map<String, String>> feedback() {
        synchronized (api) { return new ArrayList<>(api.feedback); }
    }

    public List<Map<String, String>> applications() {
        synchronized (api) { return new ArrayList<>(api.applications); }
    }

    public List<Map<String, String>> appointments() {
        synchronized (api) { return new ArrayList<>(api.appointments); }
    }

    public List<Map<String, String>> calculations() {
        synchronized (api) { return new ArrayList<>(api.calculations); }
    }

    public List<Map<String, String>> guideLogs() {
        synchronized (api) { return new ArrayList<>(api.guideLogs); }
    }

    /** Ids a user favourited, newest first; type "1" cases, "2" photos. */
    public List<String> favourites(String userId, String type) {
        synchronized (api) {
            return api.favs.stream().filter(f -> Backend.s(f, "uid").equals(userId) && Backend.s(f, "type").equals(type))
                    .map(f -> Backend.s(f, "id")).collect(Collectors.toList());
        }
    }

    public List<Map<String, Object>> users() {
        synchronized (api) {
            return Backend.all(api.users).stream().map(u -> new LinkedHashMap<>(u)).collect(Collectors.toList());
        }
    }

    /** The last SMS code generated for a phone (also written to the log), or null. */
    public String smsCode(String phone) {
        synchronized (api) { return api.lastSms.get(phone); }
    }

    /** URLs of the uploaded files. */
    public List<String> uploads() {
        synchronized (api) { return api.uploads.keySet().stream().map(k -> api.base + k).collect(Collectors.toList()); }
    }

    /** For tests: the next request to this path (e.g. "raltetor/app/lorlaren/case/list") gets HTTP 500, as a failed network call. */
    public void failNext(String path) {
        failing.add(path);
    }

    // ---- HTTP ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            byte[] body = ex.getRequestBody().readAllBytes();
            if (failing.remove(path)) {
                System.out.println("[stub-server] " + ex.getRequestMethod() + " /" + path + " -> HTTP 500 (failNext)");
                send(ex, 500, "text/plain", new byte[0]);
            } else if (path.startsWith("img/")) {
                send(ex, 200, "image/png", image(path));
            } else if (path.startsWith("upload/")) {
                byte[] file;
                synchronized (api) { file = api.uploads.get(path); }
                send(ex, file == null ? 404 : 200, path.endsWith(".png") ? "image/png" : "image/jpeg", file == null ? new byte[0] : file);
            } else if (path.startsWith("h5/")) {
                String html;
                synchronized (api) { html = api.page(path); }
                send(ex, html == null ? 404 : 200, "text/html; charset=utf-8", html == null ? new byte[0] : html.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("analytics/collect")) {
                JSONArray records = JSON.parseArray(new String(body, StandardCharsets.UTF_8));
                System.out.println("[stub-server] analytics: " + records.size() + " records");
                json(ex, Backend.ok(null));
            } else if (path.startsWith("raltetor/") || path.equals("app/index.php")) {
                Req q = parse(ex, body);
                JSONObject out;
                if (!signed(q)) {
                    out = Backend.reply("1003", "签名校验失败", null);
                } else {
                    synchronized (api) { out = api.call(path, q); }
                }
                System.out.println("[stub-server] " + ex.getRequestMethod() + " /" + path + " -> " + out.getString("code") + " " + out.getString("description"));
                json(ex, out);
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            json(ex, Backend.fail("服务器内部错误"));
        } finally {
            ex.close();
        }
    }

    private static void json(HttpExchange ex, JSONObject out) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(out).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private static Req parse(HttpExchange ex, byte[] body) {
        Req q = new Req();
        fields(q, ex.getRequestURI().getRawQuery(), false);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/x-www-form-urlencoded")) {
            fields(q, new String(body, StandardCharsets.UTF_8), true);
        } else if (type.startsWith("multipart/form-data") && type.contains("boundary=")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split("--" + Pattern.quote(boundary))) {
                int h = part.indexOf("\r\n\r\n");
                if (h < 0) continue;
                String head = part.substring(0, h), content = part.substring(h + 4, Math.max(h + 4, part.length() - 2));
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head), file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (!name.find()) continue;
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (file.find()) {
                    q.files.put(name.group(1), bytes);
                    q.fileNames.put(name.group(1), file.group(1));
                } else {
                    String v = new String(bytes, StandardCharsets.UTF_8);
                    q.p.put(name.group(1), v);
                    if (!"sign".equals(name.group(1))) q.pairs.add(name.group(1) + "=" + v);
                }
            }
        }
        return q;
    }

    /** "k=v&..." into the request; the app signs a query's pairs as sent and a form's decoded. */
    private static void fields(Req q, String text, boolean form) {
        if (text == null) return;
        for (String kv : text.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            String dk = decode(k, true), dv = decode(v, true);
            q.p.put(dk, dv);
            if (!"sign".equals(dk)) q.pairs.add(form ? dk + "=" + dv : k + "=" + v);
        }
    }

    /**
     * The app's sign: 8 hex digits of MD5(Uri.decode(key & ts & sorted "k=v" pairs)) [12, 20) followed by
     * the signing time in seconds (the app puts it 15 s to 5 min ahead).
     */
    private boolean signed(Req q) {
        String sign = q.get("sign");
        long ts;
        try {
            ts = Long.parseLong(sign.substring(8));
        } catch (RuntimeException e) {
            System.out.println("[stub-server] malformed sign '" + sign + "'");
            return false;
        }
        List<String> pairs = new ArrayList<>(q.pairs);
        Collections.sort(pairs);
        String text = decode(signKey + "&" + ts + "&" + String.join("&", pairs), false);
        String want = Backend.hex("MD5", text).substring(12, 20);
        boolean ok = want.equalsIgnoreCase(sign.substring(0, 8)) && Math.abs(ts - System.currentTimeMillis() / 1000) <= 900;
        if (!ok) System.out.println("[stub-server] bad sign " + sign + " (expected " + want + ") for: " + text);
        return ok;
    }

    /** Android's Uri.decode, which the app applies to what it signs (bad escapes as it does them); plus: '+' is a space. */
    static String decode(String s, boolean plus) {
        StringBuilder out = new StringBuilder();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); ) {
            char c = s.charAt(i++);
            if (c != '%') {
                flush(out, bytes).append(plus && c == '+' ? ' ' : c);
                continue;
            }
            int v = 0;
            for (int j = 0; j < 2; j++) {
                if (i >= s.length()) return flush(out, bytes).append('\ufffd').toString();
                int d = "0123456789abcdef".indexOf(Character.toLowerCase(s.charAt(i++)));
                if (d < 0) {
                    flush(out, bytes).append('\ufffd');
                    break;
                }
                v = v * 16 + d;
            }
            bytes.write(v);
        }
        return flush(out, bytes).toString();
    }

    private static StringBuilder flush(StringBuilder out, ByteArrayOutputStream bytes) {
        out.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        bytes.reset();
        return out;
    }

    private static String read(String name) throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("/" + name);
        try (InputStream s = in != null ? in : new FileInputStream("stubs/server/" + name)) {
            return new String(s.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A solid placeholder PNG at a tenth of the size named by the path's "_WxH.png" end (at most 64 px). */
    private byte[] image(String path) throws IOException {
        synchronized (images) {
            byte[] png = images.get(path);
            if (png != null) return png;
            Matcher m = SIZE.matcher(path);
            boolean sized = m.find();
            int w = sized ? Integer.parseInt(m.group(1)) : 64, h = sized ? Integer.parseInt(m.group(2)) : 64;
            double scale = Math.max(1, Math.max(w, h) / 64.0);
            png = png(Math.max(1, (int) (w / scale)), Math.max(1, (int) (h / scale)), COLOURS[Math.floorMod(path.hashCode(), COLOURS.length)]);
            images.put(path, png);
            return png;
        }
    }

    private static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw.toByteArray());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(w);
        d.writeInt(h);
        d.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
