package localserver;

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
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The local replacement server: stands in, on 127.0.0.1, for the servers the app talks to (the charge API, the gold
 * price, reverse geocoding, the time check, feedback, sound and audio downloads, the picture-help and bank-gateway
 * pages). It does the work from the files it keeps beside it in stubs/server/files. The app finds it through the
 * addresses in its settings asset. Start: see README; tests start it in-process with {@link #start(int)}.
 */
public class LocalServer {
    /** The one place the port is set; the app's settings asset names the same port. */
    public static final int PORT = 8765;
    /** The files the server keeps and serves. */
    public static File files = new File(System.getProperty("localserver.files", "stubs/server/files"));

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/files/", LocalServer::serveFile);
        server.createContext("/v2/", new ChargeHandler());
        server.createContext("/gold", GoldPrice::serve);
        server.createContext("/geocode", new GeocodeHandler());
        server.createContext("/time", TimeCheck::serve);
        server.createContext("/feedback", Feedback::serve);
        server.start();
        return server;
    }

    /** GET /files/NAME: the file NAME of the server's folder. */
    static void serveFile(HttpExchange exchange) throws IOException {
        File file = new File(files, exchange.getRequestURI().getPath().substring("/files/".length()));
        if (!file.isFile() || !file.getCanonicalPath().startsWith(files.getCanonicalPath())) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = file.getName().endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** The fields of a URL query or a posted form. */
    static Map<String, String> query(String query) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        if (query != null && !query.isEmpty())
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        return fields;
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port);
        System.out.println("local server on http://127.0.0.1:" + port + "/, files in " + files.getAbsolutePath());
    }
}
