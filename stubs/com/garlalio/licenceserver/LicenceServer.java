// Stand-in for the licence server (GoogleLicenseAuth's account endpoint: sign-in start/approve,
// activate, status, revoke), which is not part of this build: a small HTTP receiver on the loopback
// interface that keeps each POSTed JSON body and refuses every request with 403
// {"error":"google-sign-in-required"}: it accepts no sign-in and grants no licence.
// Point the app at it with the system property carview.licence.url = baseUrl().
package com.garlalio.licenceserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class LicenceServer implements AutoCloseable {
    private static final byte[] REFUSAL = "{\"error\":\"google-sign-in-required\"}".getBytes(StandardCharsets.UTF_8);

    private final ServerSocket socket;
    private final List<String> requests = new ArrayList<>();

    public LicenceServer() throws IOException {
        socket = new ServerSocket(0, 16, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "licence-server");
        thread.setDaemon(true);
        thread.start();
    }

    public String baseUrl() {
        return "http://localhost:" + socket.getLocalPort();
    }

    /** The JSON bodies received, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                InputStream in = client.getInputStream();
                readLine(in);
                int length = 0;
                for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                    if (line.toLowerCase(Locale.ROOT).startsWith("content-length:")) {
                        length = Integer.parseInt(line.substring(15).trim());
                    }
                }
                String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
                synchronized (this) {
                    requests.add(body);
                }
                OutputStream out = client.getOutputStream();
                out.write(("HTTP/1.1 403 Forbidden\r\nContent-Type: application/json\r\nContent-Length: " + REFUSAL.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(REFUSAL);
                out.flush();
            } catch (IOException | RuntimeException e) {
                // A broken request is dropped; the server keeps listening until closed.
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString("US-ASCII");
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
