// Stand-in for an IPTV provider: serves the sample playlists, XMLTV guide and streams of
// stubs/iptv/files over HTTP on 127.0.0.1, and answers the Xtream Codes M3U path
// (/get.php?username=...&password=...) with playlist.m3u for the one account it knows.
// Run alone: java stubs/iptv/IptvServer.java [port]; tests start it in-process.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class IptvServer {
    public static final String XTREAM_USER = "viewer";
    public static final String XTREAM_PASSWORD = "s3cret";

    // {now+2h} / {now-1h} in a sample: an XMLTV time that many hours from the current hour, in UTC
    // or, as {now+2h@+0100}, in the given offset.
    private static final Pattern HOURS_FROM_NOW = Pattern.compile("\\{now([+-]\\d+)h(?:@([+-]\\d{4}))?\\}");

    private final HttpServer server;
    private final Path root;

    private IptvServer(int port, Path root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static IptvServer start(int port) throws IOException {
        return new IptvServer(port, Paths.get(System.getProperty("iptv.files", "stubs/iptv/files")));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/get.php")) {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if (!XTREAM_USER.equals(query.get("username")) || !XTREAM_PASSWORD.equals(query.get("password"))) {
                send(exchange, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
                return;
            }
            // Other query parameters are ignored, so every request from the known account gets the
            // same playlist file, whereas an Xtream Codes server shapes its answer by parameters
            // such as type and output.
            path = "/playlist.m3u";
        }
        Path file = root.resolve(path.substring(1)).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] body = Files.readAllBytes(file);
        if (path.endsWith(".m3u") || path.endsWith(".m3u8") || path.endsWith(".xml")) {
            // The samples name their own server as {base}; it becomes this server's address.
            body = hoursFromNow(new String(body, StandardCharsets.UTF_8).replace("{base}", url("")))
                    .getBytes(StandardCharsets.UTF_8);
        }
        send(exchange, 200, type(file.toString()), body);
    }

    // Guide samples give their times as {now+Nh}, so that they always fall around the present.
    private static String hoursFromNow(String text) {
        long hour = System.currentTimeMillis() / 3_600_000L * 3_600_000L;
        Matcher matcher = HOURS_FROM_NOW.matcher(text);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            String zone = matcher.group(2) != null ? matcher.group(2) : "+0000";
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT);
            format.setTimeZone(TimeZone.getTimeZone("GMT" + zone));
            Date time = new Date(hour + Long.parseLong(matcher.group(1)) * 3_600_000L);
            matcher.appendReplacement(out, format.format(time) + " " + zone);
        }
        matcher.appendTail(out);
        return out.toString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw == null) {
            return values;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static String type(String name) {
        if (name.endsWith(".m3u")) return "audio/x-mpegurl";
        if (name.endsWith(".m3u8")) return "application/vnd.apple.mpegurl";
        if (name.endsWith(".xml")) return "application/xml";
        if (name.endsWith(".ts")) return "video/mp2t";
        if (name.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        IptvServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("IPTV stand-in on " + server.url("/"));
    }
}
