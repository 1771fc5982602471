// Stand-in for the licence server (GoogleLicenseAuth's account endpoint: sign-in start/approve,
// activate, status, revoke), which is not part of this build: a small HTTP receiver on the loopback
// interface that keeps each POSTed JSON body and refuses every request with 403
// {"error":"google-sign-in-required"}: it accepts no sign-in and grants no licence.
// Point the app at it with the system property carview.licence.url = baseUrl().
package com.garlalio.licenceserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class LicenceServer implements AutoCloseable {
    private static final byte[] REFUSAL = "{\"error\":\"google-sign-in-required\"}".getBytes(StandardCharsets.UTF_8);

    private final HttpServer server;
    private final List<String> requests = new ArrayList<>();

    public LicenceServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    /** The JSON bodies received, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                requests.add(body);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(403, REFUSAL.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(REFUSAL);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
