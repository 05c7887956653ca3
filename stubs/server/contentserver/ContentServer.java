// Stand-in for the app's content server, which can't be had here. For the package name asked it
// answers the ad-unit fields, the mod catalogue and the other-apps list from data/<package>/ (status
// false for a package it doesn't hold), and serves the files under data/ at /files/. "{base}" in
// the data becomes this server's own address, so the URLs it hands out reach it wherever it runs.
// Start: java stubs/server/contentserver/ContentServer.java [port, 8080] [data folder]
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class ContentServer {
    public static HttpServer start(int port, Path data) throws IOException {
        Path root = data.toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        for (String list : new String[] {"fields", "mods", "apps"}) {
            server.createContext("/" + list, exchange -> {
                String query = exchange.getRequestURI().getRawQuery();
                String pkg = query != null && query.startsWith("package=")
                        ? URLDecoder.decode(query.substring(8), StandardCharsets.UTF_8) : "";
                Path file = root.resolve(pkg).resolve(list + ".json").normalize();
                String body = "{\"info\":{\"status\":false},\"data\":[]}";
                if (!pkg.isEmpty() && file.startsWith(root) && Files.isRegularFile(file)) {
                    String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
                    body = "{\"info\":{\"status\":true},\"data\":" + Files.readString(file).replace("{base}", base) + "}";
                }
                send(exchange, 200, body.getBytes(StandardCharsets.UTF_8));
            });
        }
        server.createContext("/files/", exchange -> {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring("/files/".length())).normalize();
            boolean found = file.startsWith(root) && Files.isRegularFile(file);
            send(exchange, found ? 200 : 404, found ? Files.readAllBytes(file) : new byte[0]);
        });
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = start(port, Path.of(args.length > 1 ? args[1] : "stubs/server/data"));
        System.out.println("Content server stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
