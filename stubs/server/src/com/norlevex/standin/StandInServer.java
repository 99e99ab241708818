// Stands in for the app's API server (HttpUrls.domainUrl), its equipment server (equipmentMainUrl + "equipment/") and the weather call.
package com.norlevex.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * The stand-in server: a JDK HTTP server on 127.0.0.1 that answers every API path the app calls from an
 * in-memory {@link Store} filled from the seed file. Replies are JSON (UTF-8) in the envelope
 * {errCode, errMsg, obj}; paths under equipment/ answer in the equipment server's envelopes. Uploaded files
 * are served back under files/.
 */
public class StandInServer {

    interface Handler {
        Object handle(Req q) throws Exception;
    }

    /** A refused request: its code and message go back in the reply's envelope. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, byte[]> placeholders = new HashMap<>();

    private StandInServer(int port) throws IOException {
        store = Store.load();
        AccountApi.register(routes, store);
        ContentApi.register(routes, store);
        SportApi.register(routes, store);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        store.baseUrl = baseUrl();
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port). */
    public static StandInServer start(int port) {
        try {
            StandInServer s = new StandInServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.baseUrl());
        Thread.currentThread().join();
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if (path.startsWith("files/")) {
                serveFile(ex, path.substring(6));
                return;
            }
            Handler h = routes.get(path);
            if (h == null) {
                send(ex, 404, "application/json; charset=UTF-8", GSON.toJson(err(404, "no such path: " + path)).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req q = new Req(ex, store);
            Object reply;
            synchronized (store) {
                try {
                    reply = h.handle(q);
                } catch (Fail f) {
                    reply = !path.startsWith("equipment/") ? err(f.code, f.getMessage())
                            : m("success", false, "message", f.getMessage(), "code", f.code, "msg", f.getMessage(), "errCode", f.code, "errMsg", f.getMessage());
                }
            }
            send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=UTF-8", GSON.toJson(err(500, String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /**
     * Uploaded files by name; seed art (files/seed/...png|jpg) is drawn as a plain placeholder PNG, seed music and
     * videos (...mp3|mp4) are a second of silence and one grey frame (standin/placeholder.mp3|mp4).
     */
    private void serveFile(HttpExchange ex, String name) throws IOException {
        Store.Upload u;
        synchronized (store) {
            u = store.uploads.get(name);
        }
        if (u != null) {
            send(ex, 200, u.contentType, u.data);
        } else if (name.startsWith("seed/") && name.matches(".*\\.(png|jpg)")) {
            send(ex, 200, "image/png", placeholder(name));
        } else if (name.startsWith("seed/") && name.matches(".*\\.(mp3|mp4)")) {
            String ext = name.substring(name.length() - 3);
            send(ex, 200, ext.equals("mp3") ? "audio/mpeg" : "video/mp4", Req.readAll(StandInServer.class.getResourceAsStream("/standin/placeholder." + ext)));
        } else {
            send(ex, 404, "text/plain", ("not found: " + name).getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized byte[] placeholder(String name) throws IOException {
        byte[] png = placeholders.get(name);
        if (png == null) {
            BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.35f, 0.9f);
            for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            png = out.toByteArray();
            placeholders.put(name, png);
        }
        return png;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    static Map<String, Object> ok(Object obj) {
        return m("errCode", 0, "errMsg", "", "obj", obj);
    }

    static Map<String, Object> ok(String msg, Object obj) {
        return m("errCode", 0, "errMsg", msg, "obj", obj);
    }

    static Map<String, Object> err(int code, String msg) {
        return m("errCode", code, "errMsg", msg, "obj", null);
    }

    /** One page of a list, pages counted from 1; past the end the list is empty and lastPage is true. */
    static Map<String, Object> page(List<?> all, int pageNo, int pageSize) {
        int no = Math.max(pageNo, 1), size = pageSize;
        int total = all.size(), pages = (total + size - 1) / size;
        int from = Math.min((no - 1) * size, total);
        return m("list", new ArrayList<>(all.subList(from, Math.min(from + size, total))), "pageNumber", no, "pageSize", size,
                "totalPage", pages, "totalRow", total, "firstPage", no == 1, "lastPage", no >= pages);
    }

    /** A request's fields, from the query, a urlencoded body or a multipart body, and its uploaded files. */
    static class Req {
        final Map<String, String> params = new HashMap<>();
        final Map<String, Store.Upload> files = new LinkedHashMap<>();
        final String body;
        final Store store;

        Req(HttpExchange ex, Store store) throws IOException {
            this.store = store;
            byte[] raw = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            form(ex.getRequestURI().getRawQuery());
            if (type.startsWith("multipart/")) {
                multipart(raw, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
                body = "";
            } else {
                body = new String(raw, StandardCharsets.UTF_8);
                if (type.contains("x-www-form-urlencoded")) form(body);
            }
        }

        private void form(String s) throws UnsupportedEncodingException {
            if (s == null || s.isEmpty()) return;
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) params.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }

        private void multipart(byte[] raw, String boundary) {
            String all = new String(raw, StandardCharsets.ISO_8859_1);
            for (String part : all.split(Pattern.quote("--" + boundary))) {
                int h = part.indexOf("\r\n\r\n");
                if (h < 0) continue;
                String head = part.substring(0, h), content = part.substring(h + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                byte[] data = content.getBytes(StandardCharsets.ISO_8859_1);
                String name = attr(head, "(?i)[;\\s]name=\"([^\"]*)\""), filename = attr(head, "(?i)filename=\"([^\"]*)\"");
                if (name == null) continue;
                if (filename == null) {
                    params.put(name, new String(data, StandardCharsets.UTF_8));
                } else {
                    Store.Upload u = new Store.Upload();
                    u.name = filename;
                    String ct = attr(head, "(?i)Content-Type:\\s*(\\S+)");
                    u.contentType = ct != null ? ct : "application/octet-stream";
                    u.data = data;
                    files.put(name, u);
                }
            }
        }

        private static String attr(String head, String regex) {
            Matcher m = Pattern.compile(regex).matcher(head);
            return m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }

        /** The field, trimmed; null when it is not present. */
        String p(String name) {
            return params.get(name) != null ? params.get(name).trim() : null;
        }

        String s(String def, String name) {
            String v = p(name);
            return v != null ? v : def;
        }

        /** A field that must be present and not empty. */
        String need(String message, String name) {
            String v = p(name);
            if (v == null || v.isEmpty()) throw new Fail(1, message);
            return v;
        }

        double d(double def, String name) {
            String v = p(name);
            if (v == null || v.isEmpty()) return def;
            try {
                return Double.parseDouble(v);
            } catch (NumberFormatException e) {
                throw new Fail(1, "参数错误: " + name);
            }
        }

        int i(int def, String name) {
            return (int) Math.round(d(def, name));
        }

        long l(long def, String name) {
            return Math.round(d(def, name));
        }

        /** The user the token names; an unknown or empty token is refused with errCode -2. */
        Store.User user() {
            Store.User u = store.userByToken(p("token"));
            if (u == null) throw new Fail(-2, "请重新登录");
            return u;
        }

        /** The user the token names, if any: for public lists shown relative to the caller. */
        Store.User optUser() {
            return store.userByToken(p("token"));
        }

        /** Keeps the request's uploaded file (the "file" part) and returns its URL. */
        String keepFile(Store.User u) {
            Store.Upload f = files.get("file");
            if (f == null || f.data.length == 0) throw new Fail(1, "没有上传文件");
            String ext = f.name.matches(".*\\.\\w{1,5}") ? f.name.substring(f.name.lastIndexOf('.')) : "";
            f.name = store.nextId() + "_" + Long.toHexString(System.nanoTime()) + ext;
            f.userId = u.userId;
            f.createTime = System.currentTimeMillis();
            store.uploads.put(f.name, f);
            return store.url("files/" + f.name);
        }
    }
}
