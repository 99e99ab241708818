package com.norlevex.wistomapp.internet;

import android.os.Looper;

import com.norlevex.wistomapp.AppHost;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import static org.robolectric.Shadows.shadowOf;

/**
 * A small HTTP server on 127.0.0.1 for the internet tests: records each request and answers with
 * the reply set for its path. HttpUrls reads its bases once per class loader, which the suite's
 * tests share, so its addresses point here while these tests run and are put back after.
 */
final class LoopbackServer {

    static final class Received {
        String path;
        String contentType;
        String body;

        /** The url-encoded form fields of the body. */
        Map<String, String> form() throws IOException {
            Map<String, String> fields = new HashMap<>();
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            return fields;
        }
    }

    interface Hold {
        void await(String path) throws InterruptedException;
    }

    static final List<Received> received = new CopyOnWriteArrayList<>();
    private static final Map<String, Object[]> replies = new ConcurrentHashMap<>();
    static volatile Hold hold;
    private static final List<HttpServer> servers = new CopyOnWriteArrayList<>();
    private static final Map<Field, String> pointed = new HashMap<>();

    static void start() throws IOException {
        // AppHost sets the bases HttpUrls reads when it loads: it comes first, so they outlast these tests.
        AppHost.SERVER.baseUrl();
        point("http://127.0.0.1:" + bind(0) + "/");
    }

    static void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
        point(null);
    }

    /** Points HttpUrls' addresses at this base, or (null) puts back what they were. */
    private static void point(String base) {
        String domain = HttpUrls.domainUrl;
        String equipment = HttpUrls.equipmentMainUrl;
        try {
            for (Field f : HttpUrls.class.getFields()) {
                String url = (String) f.get(null);
                String from = url.startsWith(equipment) ? equipment : domain;
                if (base == null && pointed.containsKey(f)) {
                    f.set(null, pointed.remove(f));
                } else if (base != null && url.startsWith(from)) {
                    pointed.put(f, url);
                    f.set(null, base + url.substring(from.length()));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void reply(String path, int status, String body) {
        replies.put(path, new Object[]{status, body});
    }

    static Received last(String path) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i).path.equals(path)) {
                return received.get(i);
            }
        }
        return null;
    }

    /**
     * Runs the main looper until result is set, for at most 10 s.
     */
    static <T> T idleUntilSet(AtomicReference<T> result) throws InterruptedException {
        for (int i = 0; i < 1000 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }

    private static int bind(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Received r = new Received();
                r.path = exchange.getRequestURI().getPath();
                r.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                r.body = new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
                received.add(r);
                try {
                    if (hold != null) {
                        hold.await(r.path);
                    }
                    Object[] reply = replies.get(r.path);
                    int status = reply == null ? 200 : (Integer) reply[0];
                    byte[] body = (reply == null ? "{\"errCode\":0,\"errMsg\":\"\"}" : (String) reply[1])
                            .getBytes(StandardCharsets.UTF_8);
                    exchange.sendResponseHeaders(status, body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                } catch (InterruptedException | IOException e) {
                    exchange.close();
                }
            }
        });
        server.start();
        servers.add(server);
        return server.getAddress().getPort();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
