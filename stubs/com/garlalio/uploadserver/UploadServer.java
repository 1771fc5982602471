// Stand-in for the diagnostics and integrity upload server, which is not part of this build: a
// small HTTP receiver on the loopback interface that keeps each POSTed report (path and body) and
// answers 200. Point the app at it with the system property carview.upload.url = baseUrl().
package com.garlalio.uploadserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class UploadServer implements AutoCloseable {
    /** One received upload. */
    public static final class Upload {
        public final String path;
        public final String body;

        Upload(String path, String body) {
            this.path = path;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final List<Upload> uploads = new ArrayList<>();

    public UploadServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public synchronized List<Upload> uploads() {
        return new ArrayList<>(uploads);
    }

    private void serve(HttpExchange exchange) throws IOException {
        boolean post = "POST".equals(exchange.getRequestMethod());
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (post) {
                synchronized (this) {
                    uploads.add(new Upload(exchange.getRequestURI().toString(), body));
                }
            }
        }
        exchange.sendResponseHeaders(post ? 200 : 405, -1);
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
