// Stand-in for the app's update host (https://updates.example): serves the update manifests of
// stubs/update/files and an APK over HTTPS on 127.0.0.1, with the self-signed certificate that
// make-cert.sh made (pom.xml runs it before the tests and gives the tests' JVM its trust store).
// The APK (/app.apk) is a small zip made at start; in the manifests {base} becomes this server's
// address and {sha256} and {size} the APK's digest and length.
// Tests point the app at it with -Delrizo.update.url=server.url("/latest.json").
// Run alone: java stubs/update/UpdateServer.java [port] (after a test build made the certificate).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Random;
import java.util.concurrent.locks.LockSupport;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class UpdateServer {
    private final HttpsServer server;
    private final Path root;
    private final byte[] apk;

    private UpdateServer(int port, Path root, Path keyStore) throws IOException, GeneralSecurityException {
        this.root = root;
        this.apk = makeApk();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore.toFile())) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.start();
    }

    public static UpdateServer start(int port) throws IOException, GeneralSecurityException {
        return new UpdateServer(port, Paths.get(System.getProperty("update.files", "stubs/update/files")),
                Paths.get(System.getProperty("update.keystore", "target/update-stub/server.p12")));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url(String path) {
        return "https://127.0.0.1:" + port() + path;
    }

    public byte[] apk() {
        return apk.clone();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // Each answer waits 200 ms, so that a check or a download in progress can be seen.
        LockSupport.parkNanos(200_000_000L);
        if (path.equals("/app.apk")) {
            send(exchange, 200, "application/vnd.android.package-archive", apk);
            return;
        }
        Path file = root.resolve(path.substring(1)).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8)
                .replace("{base}", url(""))
                .replace("{sha256}", sha256(apk))
                .replace("{size}", String.valueOf(apk.length));
        send(exchange, 200, "application/json", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // A zip named like an APK: a manifest entry and 150 KB of fixed pseudo-random "code", so the
    // download takes a few reads. The same bytes every run.
    private static byte[] makeApk() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            ZipEntry manifest = new ZipEntry("AndroidManifest.xml");
            manifest.setTime(0L);
            zip.putNextEntry(manifest);
            zip.write("<manifest package=\"com.elrizo.tv\" android:versionCode=\"5\"/>".getBytes(StandardCharsets.UTF_8));
            ZipEntry code = new ZipEntry("classes.dex");
            code.setTime(0L);
            zip.putNextEntry(code);
            byte[] data = new byte[150_000];
            new Random(5).nextBytes(data);
            zip.write(data);
        }
        return bytes.toByteArray();
    }

    private static String sha256(byte[] data) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        UpdateServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("Serving " + server.root + " at " + server.url("/latest.json"));
    }
}
