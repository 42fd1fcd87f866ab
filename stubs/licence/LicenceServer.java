// Stand-in for the licence API (https://api.licensing.example in app/license/LicenceApiClient.kt):
// listens on 127.0.0.1 and refuses every request with 403 and the JSON error body the app reads,
// {"detail":"refused"}, so no trial or licence is ever granted; start(port, 503, "accounts_disabled")
// refuses the way a server with trials switched off does. It records the paths asked for.
// The app is pointed at it by the system property elrizo.licence.url (see url()).
// Run alone: java stubs/licence/LicenceServer.java [port]; tests start it in-process.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LicenceServer {
    private final HttpServer server;
    private final int status;
    private final String detail;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private LicenceServer(int port, int status, String detail) throws IOException {
        this.status = status;
        this.detail = detail;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static LicenceServer start(int port) throws IOException {
        return new LicenceServer(port, 403, "refused");
    }

    /** Refuses every request with this status and {"detail": detail}. */
    public static LicenceServer start(int port, int status, String detail) throws IOException {
        return new LicenceServer(port, status, detail);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base URL to give the app as elrizo.licence.url (the client adds paths such as /devices/trial). */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** Method and path of each request received, e.g. "POST /devices/trial". */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
        try (InputStream in = exchange.getRequestBody()) {
            in.readAllBytes();
        }
        byte[] body = ("{\"detail\":\"" + detail + "\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        LicenceServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        System.out.println("Licence stand-in at " + s.url() + " (start the app with -Delrizo.licence.url=" + s.url() + ")");
    }
}
