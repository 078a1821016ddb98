// Stand-in for the VallaLix game server: plain HTTP on this machine (127.0.0.1 only), serving the
// endpoints that com.vallalix.android.publishing.PGServer calls.
// Start it: mvn -q test-compile exec:exec@server [-Dvallalix.extras=extras.json] (port 18099),
// or from a test: VallaLixServer.start(port, extrasFileOrNull) ... stop().
package com.vallalix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

public class VallaLixServer {

    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    private final ObjectMapper mapper = new ObjectMapper();
    private final List<String> requests = new ArrayList<String>();
    private final Map<String, Long> experienceByUdid = new ConcurrentHashMap<String, Long>();
    private final File extras;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);

    private VallaLixServer(int port, File extras) throws IOException {
        this.extras = extras;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    /** Starts the server on 127.0.0.1:port (0 picks a free port); extras may be null. */
    public static VallaLixServer start(int port, File extras) throws IOException {
        VallaLixServer s = new VallaLixServer(port, extras);
        s.server.start();
        return s;
    }

    /** The port actually bound (useful after start(0, ...)). */
    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** A copy of the requests received so far, one entry per request. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: VallaLixServer PORT [extras.json]");
            System.exit(2);
        }
        VallaLixServer s = start(Integer.parseInt(args[0]), args.length > 1 ? new File(args[1]) : null);
        System.out.println("VallaLix stand-in server on http://127.0.0.1:" + s.port());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            byte[] body = readAll(ex.getRequestBody());
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            boolean multipart = contentType != null
                    && contentType.toLowerCase(Locale.ROOT).startsWith("multipart/");
            String entry = method + " " + path + (query != null ? "?" + query : "");
            if ("POST".equals(method) && !multipart) {
                entry += "\n" + new String(body, StandardCharsets.UTF_8);
            }
            synchronized (requests) {
                requests.add(entry);
            }
            System.out.println(entry);

            Map<String, String> params = parseQuery(query);
            if ("POST".equals(method) && "/gameState".equals(path) && multipart) {
                Map<String, String> parts = parseMultipart(body, contentType);
                String udid = parts.get("udid");
                Long experience = parseLong(parts.get("experience"));
                if (udid == null || experience == null) {
                    send(ex, 400, "text/plain", "udid and a numeric experience are required");
                    return;
                }
                experienceByUdid.put(udid, experience);
                sendGameState(ex, experience);
            } else if ("GET".equals(method) && "/myGameState".equals(path)) {
                String udid = params.get("udid");
                sendGameState(ex, udid == null ? null : experienceByUdid.get(udid));
            } else if ("GET".equals(method) && "/time".equals(path)) {
                send(ex, 200, "text/plain",
                        String.format(Locale.ROOT, "%.3f", System.currentTimeMillis() / 1000.0));
            } else if ("GET".equals(method) && "/iap_completed".equals(path)) {
                send(ex, 200, "text/plain", "OK");
            } else if ("POST".equals(method) && "/crash/report".equals(path)) {
                send(ex, 200, "text/plain", "OK");
            } else if ("GET".equals(method) && "/offers".equals(path)) {
                send(ex, 200, "text/html", "<html><head><title>Offers</title></head><body>"
                        + "<h1>Earn free " + html(params.get("PrimaryCurrencyName")) + "</h1>"
                        + "<p>Player: <span id=\"udid\">" + html(params.get("udid")) + "</span></p>"
                        + "<p>Experience: <span id=\"experience\">" + html(params.get("experience"))
                        + "</span></p></body></html>");
            } else {
                send(ex, 404, "text/plain", "Not found: " + method + " " + path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", "Server error: " + e);
        } finally {
            ex.close();
        }
    }

    /** Extras (read anew each time), then serverTime, offer currencies and gameState. */
    private void sendGameState(HttpExchange ex, Long experience) throws IOException {
        ObjectNode answer = mapper.createObjectNode();
        if (extras != null && extras.isFile()) {
            JsonNode node = mapper.readTree(extras);
            if (node == null || !node.isObject()) {
                throw new IOException("extras file " + extras + " is not a JSON object");
            }
            answer.putAll((ObjectNode) node);
        }
        answer.put("serverTime", System.currentTimeMillis() / 1000);
        if (!answer.has("offerReceivedGold")) answer.put("offerReceivedGold", 0);
        if (!answer.has("offerReceivedMoney")) answer.put("offerReceivedMoney", 0);
        answer.remove("gameState");
        if (experience != null) {
            answer.putObject("gameState").put("experience", experience.longValue());
        }
        send(ex, 200, "application/json", mapper.writeValueAsString(answer));
    }

    /** Parts of a multipart/form-data body as name -> value. */
    private static Map<String, String> parseMultipart(byte[] body, String contentType) {
        Map<String, String> parts = new HashMap<String, String>();
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                boundary = p.substring("boundary=".length()).replace("\"", "");
            }
        }
        if (boundary == null) return parts;
        // ISO-8859-1 maps bytes 1:1 to chars, so offsets stay byte offsets.
        String s = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = s.indexOf(delimiter);
        while (pos >= 0) {
            int start = pos + delimiter.length();
            if (s.startsWith("--", start)) break;
            int next = s.indexOf("\r\n" + delimiter, start);
            if (next < 0) break;
            String part = s.substring(start, next);
            if (part.startsWith("\r\n")) part = part.substring(2);
            int split = part.indexOf("\r\n\r\n");
            if (split >= 0) {
                Matcher name = PART_NAME.matcher(part.substring(0, split));
                if (name.find()) {
                    byte[] value = part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1);
                    parts.put(name.group(1), new String(value, StandardCharsets.UTF_8));
                }
            }
            pos = next + 2;
        }
        return parts;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> params = new HashMap<String, String>();
        if (rawQuery == null) return params;
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static Long parseLong(String s) {
        try {
            return s == null ? null : Long.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String html(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
