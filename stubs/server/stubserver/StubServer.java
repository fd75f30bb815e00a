/*
 * Stand-in for the app's servers (the platform API, the central API, the MQTT broker), used by the tests
 * and by the start command. It is not the real servers.
 *
 * StubServer: starts everything on 127.0.0.1 (free ports), parses the HTTP requests, serves the captcha
 * images, the uploaded files and the generated media, and offers the accessors the tests use.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * The stand-in servers. {@link #start()} binds 127.0.0.1 on free ports:
 * <ul>
 * <li>the platform API at {@link #platformApiUrl()} (what the login answer's {@code api} names),</li>
 * <li>the central API at {@link #centralApiUrl()} (what ApiManager hard-wires),</li>
 * <li>an MQTT broker at {@link #brokerUrl()} (the login answer's {@code tcp_url}),</li>
 * <li>captcha images, uploaded files and generated media under {@link #webUrl()}.</li>
 * </ul>
 * Any 11-digit phone starting with 1 can log in (it is registered on platform 1 at its first login);
 * 13800000002 belongs to two platforms, so its login goes through the platform choice.
 */
public final class StubServer {
    private final Broker broker = new Broker();
    private final Router router = new Router();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stub-server-timer");
        t.setDaemon(true);
        return t;
    });
    private ExecutorService pool;
    private HttpServer http;
    private State state;

    private StubServer() {}

    /** Starts the stand-in on 127.0.0.1 (free ports). */
    public static StubServer start() {
        System.setProperty("java.awt.headless", "true");
        StubServer s = new StubServer();
        try {
            s.broker.start();
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in servers could not start", e);
        }
        String web = "http://127.0.0.1:" + s.http.getAddress().getPort();
        s.state = new State(web, web + "/platform/api");
        AccountApi.register(s.router, s.broker.url());
        LiveApi.register(s.router);
        LinkApi.register(s.router);
        ShopApi.register(s.router);
        ContentApi.register(s.router);
        s.http.createContext("/platform/api/", ex -> s.api(ex, false, "/platform/api/"));
        s.http.createContext("/central/platform/api/", ex -> s.api(ex, true, "/central/platform/api/"));
        s.http.createContext("/captcha/", s::captcha);
        s.http.createContext("/files/", s::file);
        s.http.createContext("/static/", s::media);
        s.http.createContext("/web/", s::page);
        s.pool = Executors.newFixedThreadPool(8);
        s.http.setExecutor(s.pool);
        s.http.start();
        return s;
    }

    /** The platform API base, without a trailing '/' (as the login answer's {@code api} and pref platform_api). */
    public String platformApiUrl() {
        return state.api;
    }

    /** The central API base, without a trailing '/' (ApiManager's base URL is this plus '/'). */
    public String centralApiUrl() {
        return state.web + "/central/platform/api";
    }

    /** The MQTT broker, {@code tcp://127.0.0.1:<port>} (the login answer's {@code tcp_url}). */
    public String brokerUrl() {
        return broker.url();
    }

    /** Where the captcha images, uploaded files and generated media are served. */
    public String webUrl() {
        return state.web;
    }

    /** The last SMS code sent to a phone (login or account cancelling), or null. */
    public String lastSmsCode(String phone) {
        synchronized (state) {
            return state.smsCodes.get(phone);
        }
    }

    /** The answer expected for a captcha request_id, or null when there is no such captcha. */
    public Integer captchaAnswer(String requestId) {
        synchronized (state) {
            State.Captcha c = state.captchas.get(requestId);
            return c == null ? null : c.answer;
        }
    }

    /** For a test only: WeChat Pay answers a prepay for this order (else wx-task answers unpaid); returns its prepay_id. */
    public String prepay(String orderId) {
        synchronized (state) {
            String prepayId = "wx" + Long.toHexString(state.codes.nextLong() & Long.MAX_VALUE);
            state.prepays.put(orderId, prepayId);
            return prepayId;
        }
    }

    /** For a test only: the account's material home lists only these labels (material types: 1 商品素材, 2 图文素材). */
    public void materialHomeLabels(String phone, Integer... types) {
        synchronized (state) {
            state.account(phone).homeLabels = new HashSet<>(Arrays.asList(types));
        }
    }

    /** The number of distinct endpoint paths answered (platform and central). */
    public int endpointCount() {
        return router.size();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        timer.shutdownNow();
        broker.stop();
    }

    /** The start command: starts the stand-in, prints its URLs and runs until killed. */
    public static void main(String[] args) throws InterruptedException {
        StubServer s = start();
        System.out.println("stand-in servers (not the real ones) on 127.0.0.1:");
        System.out.println("  platform API: " + s.platformApiUrl() + "/");
        System.out.println("  central API:  " + s.centralApiUrl() + "/");
        System.out.println("  MQTT broker:  " + s.brokerUrl());
        System.out.println("  media:        " + s.webUrl() + "/");
        System.out.println("  endpoints:    " + s.endpointCount() + " paths");
        CountDownLatch done = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            s.stop();
            done.countDown();
        }));
        done.await();
    }

    // ---------------------------------------------------------------- HTTP
    private void api(HttpExchange ex, boolean central, String prefix) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(prefix.length());
            if (!router.knows(central, path)) {
                send(ex, 404, "application/json; charset=utf-8",
                        Json.GSON.toJson(Json.fail(Router.NOT_FOUND, "接口不存在: " + path)).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> params = new LinkedHashMap<>();
            Map<String, Router.Part> files = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), params);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/")) multipart(body, type, params, files);
            else if (type.contains("json")) json(body, params);
            else form(new String(body, StandardCharsets.UTF_8), params);
            JsonObject answer = router.dispatch(central, path, new Router.Req(state, broker, timer, params, files));
            send(ex, 200, "application/json; charset=utf-8", Json.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    Json.GSON.toJson(Json.fail(50000, "服务器错误: " + e)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void json(byte[] body, Map<String, String> into) {
        JsonElement e = Json.parse(new String(body, StandardCharsets.UTF_8));
        if (e != null && e.isJsonObject())
            for (Map.Entry<String, JsonElement> kv : e.getAsJsonObject().entrySet())
                into.put(kv.getKey(), kv.getValue().isJsonPrimitive() ? kv.getValue().getAsString() : kv.getValue().toString());
    }

    /** Text parts without a Content-Type are parameters (and signed); the others are files. */
    private static void multipart(byte[] body, String type, Map<String, String> params, Map<String, Router.Part> files) {
        int b = type.indexOf("boundary=");
        if (b < 0) return;
        String boundary = type.substring(b + 9).replace("\"", "");
        int semi = boundary.indexOf(';');
        if (semi >= 0) boundary = boundary.substring(0, semi);
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;                                                     // CRLF after the boundary
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            Router.Part part = new Router.Part();
            for (String line : new String(body, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    part.name = attr(line, "name");
                    part.filename = attr(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring(13).trim();
                }
            }
            int dataEnd = next - 2;                                        // CRLF before the boundary
            part.bytes = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, dataEnd));
            if (part.name != null) {
                if (part.contentType == null && part.filename == null)
                    params.put(part.name, new String(part.bytes, StandardCharsets.UTF_8));
                else files.put(part.name, part);
            }
            pos = next;
        }
    }

    private static String attr(String header, String name) {
        int i = header.indexOf(" " + name + "=\"");
        if (i < 0) i = header.indexOf(";" + name + "=\"");
        if (i < 0) return null;
        int s = i + name.length() + 3, e = header.indexOf('"', s);
        return e < 0 ? null : header.substring(s, e);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String lastSegment(HttpExchange ex) {
        String p = ex.getRequestURI().getPath();
        return p.substring(p.lastIndexOf('/') + 1);
    }

    // ---------------------------------------------------------------- images, files, media, pages
    /** GET /captcha/{request_id}.png: the arithmetic question, drawn. */
    private void captcha(HttpExchange ex) throws IOException {
        String id = lastSegment(ex).replace(".png", "");
        String question;
        synchronized (state) {
            State.Captcha c = state.captchas.get(id);
            question = c == null ? null : c.question;
        }
        if (question == null) {
            send(ex, 404, "text/plain", "no such captcha".getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage img = new BufferedImage(200, 70, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xF3F6FA));
        g.fillRect(0, 0, 200, 70);
        Random rnd = new Random(id.hashCode());
        g.setStroke(new BasicStroke(1.5f));
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(150 + rnd.nextInt(80), 150 + rnd.nextInt(80), 150 + rnd.nextInt(80)));
            g.drawLine(rnd.nextInt(200), rnd.nextInt(70), rnd.nextInt(200), rnd.nextInt(70));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 30));
        g.setColor(new Color(0x1F3A5F));
        g.drawString(question, 18, 46);
        g.dispose();
        send(ex, 200, "image/png", png(img));
    }

    /** GET /files/{id}/{name}: an uploaded file, as it was uploaded. */
    private void file(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().split("/");
        State.Upload u;
        synchronized (state) {
            u = parts.length > 2 ? state.uploads.get(parts[2]) : null;
        }
        if (u == null) send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, u.type == null ? "application/octet-stream" : u.type, u.bytes);
    }

    /** GET /static/{name}.{png|wav|zip|mp4|apk}: media the stand-in's data points at, made on the fly. */
    private void media(HttpExchange ex) throws IOException {
        String name = lastSegment(ex);
        String base = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        if (name.endsWith(".png")) {
            BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.getHSBColor((base.hashCode() & 0xff) / 255f, 0.45f, 0.9f));
            g.fillRect(0, 0, 240, 240);
            g.setColor(Color.DARK_GRAY);
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 16));
            g.drawString(base.length() > 24 ? base.substring(0, 24) : base, 10, 125);
            g.dispose();
            send(ex, 200, "image/png", png(img));
        } else if (name.endsWith(".wav")) {
            send(ex, 200, "audio/wav", silence(8000));
        } else if (name.endsWith(".zip")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry(base + "/template.json"));
                zip.write(("{\"name\":\"" + base + "\"}").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            send(ex, 200, "application/zip", bytes.toByteArray());
        } else if (name.equals("app-" + AccountApi.LATEST_VERSION + ".apk")) {
            send(ex, 200, "application/vnd.android.package-archive", AccountApi.apk(AccountApi.LATEST_VERSION));
        } else if (name.endsWith(".mp4")) {
            send(ex, 200, "video/mp4", ("stand-in video " + base).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain", "unknown media".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** GET /web/{page}: the web pages the data links to (task centre, notices, statistics ...). */
    private void page(HttpExchange ex) throws IOException {
        String html = "<!doctype html><html><head><meta charset=\"utf-8\"><title>" + lastSegment(ex)
                + "</title></head><body><h3>" + ex.getRequestURI().getPath().substring(5)
                + "</h3><p>stand-in page</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A mono 16-bit PCM WAV of silence, {@code samples} long at 8 kHz. */
    private static byte[] silence(int samples) {
        int data = samples * 2;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + data).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + data).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(data);
        return b.array();
    }
}
