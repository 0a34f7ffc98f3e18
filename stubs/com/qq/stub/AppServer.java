// Stand-in for the app's own server and the analytics receiver (the game's server), which cannot be
// had here. Used only by the example; tests use okhttp MockWebServer instead.
package com.qq.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AppServer {
    private static final String PREFIX = "/open/advertising/callback/";

    private final HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private AppServer(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on 127.0.0.1 at a free port. */
    public static AppServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AppServer app = new AppServer(http);
        http.createContext("/", app::handle);
        http.start();
        return app;
    }

    /** "http://127.0.0.1:PORT/", used as app_domain_name and thinking_server_url. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Each request seen so far, as "METHOD path?query body". */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String line = method + " " + path + (query == null ? "" : "?" + query) + " " + body;
        requests.add(line);
        System.out.println("[AppServer] " + line.replace("\r", "\\r").replace("\n", "\\n"));

        String answer;
        if (path.equals(PREFIX + "save/place/info")) {
            String expected = sha256(field(body, "network") + ":" + field(body, "token") + ":"
                    + field(body, "placeId") + ":" + field(body, "ecpm") + ":" + field(body, "bidding"));
            answer = expected.equals(field(body, "sign")) ? "{\"code\":6000}" : "{\"code\":6001,\"msg\":\"sign error\"}";
        } else if (path.equals(PREFIX + "risk/control/level/get")) {
            answer = "{\"code\":6000,\"data\":{\"level\":0}}";
        } else if (path.equals(PREFIX + "attribution/match")) {
            answer = "{\"code\":6000,\"data\":{\"att_network\":\"organic\",\"att_campaign\":\"\","
                    + "\"att_adgroup\":\"\",\"att_creative\":\"\",\"att_tracker\":\"\"}}";
        } else {
            answer = "{\"code\":0}";
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Value of a flat JSON field (string or bare number/literal), or "" if absent. */
    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))")
                .matcher(json);
        if (!m.find()) {
            return "";
        }
        return m.group(1) != null ? m.group(1).replaceAll("\\\\(.)", "$1") : m.group(2);
    }

    private static String sha256(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
