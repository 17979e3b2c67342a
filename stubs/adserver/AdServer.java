package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the ad server, which is not rebuilt: a small HTTP server on 127.0.0.1. It answers
 * the list request with the ads file it is given, any other GET with the file of that name beside
 * the ads file (icons), and prints each log posted to it. The JVM's proxy setting points the
 * library's hosts at it.
 */
public class AdServer {

    /** Each log received, as printed. */
    public final BlockingQueue<String> logs = new LinkedBlockingQueue<String>();
    private final File adsFile;
    private final HttpServer server;

    public AdServer(File adsFile) throws IOException {
        this.adsFile = adsFile;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // Through a proxy the request line holds the whole URL; its path picks the answer.
        String path = exchange.getRequestURI().getPath();
        byte[] answer;
        if (exchange.getRequestMethod().equals("POST")) {
            Map<String, String> fields = new TreeMap<String, String>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            String log = "log " + path + " " + fields;
            System.out.println("[ad server] " + log);
            logs.add(log);
            answer = "{\"success\": true}".getBytes(StandardCharsets.UTF_8);
        } else {
            File file = path.endsWith("/api/get-advertising/v1") ? adsFile
                    : new File(adsFile.getParentFile(), new File(path).getName());
            System.out.println("[ad server] GET " + exchange.getRequestURI());
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            answer = Files.readAllBytes(file.toPath());
        }
        exchange.sendResponseHeaders(200, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }
}
