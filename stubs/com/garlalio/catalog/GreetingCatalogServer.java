// Stands in for the greeting catalog server (catalog-v2.json and the greeting MP3s under
// /greetings/), which is not part of the source and no registry serves. It serves the files of a
// directory on the loopback interface; the "greeting.catalog.server" setting points the app at it.
package com.garlalio.catalog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class GreetingCatalogServer implements AutoCloseable {
    public final HttpServer server;
    public final File root;

    /** Serves root's files as /greetings/NAME (catalog-v2.json, id.mp3) on a free local port. */
    public GreetingCatalogServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/greetings/", this::serve);
        server.start();
    }

    /** The value for the "greeting.catalog.server" setting. */
    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void serve(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/greetings/".length());
        File file = new File(root, name);
        if (!"GET".equals(exchange.getRequestMethod()) || !name.matches("[a-z0-9.-]+") || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
