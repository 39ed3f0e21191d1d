// Stands in for the LDSSO delivery server, which can't be had: a small HTTP server on 127.0.0.1 that
// serves the legal documents found under a folder (by default stubs/server/delivery).
package com.ixtatia.ldsso.delivery;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Folder layout: root/appId/revision/status.json ({"consentNeeded":true|false}) and
 * root/appId/revision/TYPE/lang.html; a new revision is published by adding its folder.
 * GET /appId/status?revision=N answers {"revision":R,"consentNeeded":B} for the newest revision R,
 * B telling whether any revision newer than N needs consent; GET /appId/TYPE/lang answers that
 * document of revision R. Anything else is 404.
 */
public class DeliveryServer {

    private final HttpServer server;
    private final Path root;

    private DeliveryServer(HttpServer server, Path root) {
        this.server = server;
        this.root = root;
    }

    public static DeliveryServer start(int port, Path root) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        DeliveryServer deliveryServer = new DeliveryServer(server, root);
        server.createContext("/", deliveryServer::handle);
        server.start();
        return deliveryServer;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = HttpURLConnection.HTTP_NOT_FOUND;
        String body = "Not found";
        String type = "text/plain";
        if (path.matches("/[\\w-]+/(status|[\\w-]+/[\\w-]+)")) {
            String[] parts = path.substring(1).split("/");
            Path app = root.resolve(parts[0]);
            List<Integer> revisions = revisions(app);
            if (!revisions.isEmpty()) {
                int newest = revisions.get(revisions.size() - 1);
                if (parts.length == 2) {
                    Matcher m = Pattern.compile("(?:^|&)revision=(-?\\d+)").matcher(String.valueOf(exchange.getRequestURI().getQuery()));
                    int since = m.find() ? Integer.parseInt(m.group(1)) : 0;
                    boolean consentNeeded = false;
                    for (int revision : revisions) {
                        consentNeeded |= revision > since && needsConsent(app.resolve(String.valueOf(revision)));
                    }
                    status = HttpURLConnection.HTTP_OK;
                    type = "application/json";
                    body = "{\"revision\":" + newest + ",\"consentNeeded\":" + consentNeeded + "}";
                } else {
                    Path file = app.resolve(String.valueOf(newest)).resolve(parts[1]).resolve(parts[2] + ".html");
                    if (Files.isRegularFile(file)) {
                        status = HttpURLConnection.HTTP_OK;
                        type = "text/html";
                        body = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
                    }
                }
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The numeric revision folders of an app, ascending; empty for an unknown app. */
    private static List<Integer> revisions(Path app) throws IOException {
        if (!Files.isDirectory(app)) {
            return List.of();
        }
        try (Stream<Path> folders = Files.list(app)) {
            return folders.map(p -> p.getFileName().toString()).filter(n -> n.matches("\\d+"))
                    .map(Integer::valueOf).sorted().collect(Collectors.toList());
        }
    }

    private static boolean needsConsent(Path revision) throws IOException {
        Path status = revision.resolve("status.json");
        return Files.isRegularFile(status)
                && new String(Files.readAllBytes(status), StandardCharsets.UTF_8).matches("(?s).*\"consentNeeded\"\\s*:\\s*true.*");
    }

    /** Starts the server by hand: args [port, default 8090] [root, default stubs/server/delivery]. */
    public static void main(String[] args) throws IOException {
        DeliveryServer deliveryServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090,
                Paths.get(args.length > 1 ? args[1] : "stubs/server/delivery"));
        System.out.println("LDSSO delivery server at " + deliveryServer.getBaseUrl());
    }
}
