// Stand-in for the diagnostics and integrity upload server, which is not part of this build: a
// small HTTP receiver on the loopback interface that keeps each POSTed report (path and body) and
// answers 200. Point the app at it with the system property carview.upload.url = baseUrl().
package com.garlalio.uploadserver;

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

    private final ServerSocket socket;
    private final List<Upload> uploads = new ArrayList<>();

    public UploadServer() throws IOException {
        socket = new ServerSocket(0, 16, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "upload-server");
        thread.setDaemon(true);
        thread.start();
    }

    public String baseUrl() {
        return "http://localhost:" + socket.getLocalPort();
    }

    public synchronized List<Upload> uploads() {
        return new ArrayList<>(uploads);
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                InputStream in = client.getInputStream();
                String requestLine = readLine(in);
                int length = 0;
                for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                    if (line.toLowerCase(Locale.ROOT).startsWith("content-length:")) {
                        length = Integer.parseInt(line.substring(15).trim());
                    }
                }
                byte[] body = in.readNBytes(length);
                String[] parts = requestLine.split(" ");
                boolean post = parts.length >= 2 && parts[0].equals("POST");
                if (post) {
                    synchronized (this) {
                        uploads.add(new Upload(parts[1], new String(body, StandardCharsets.UTF_8)));
                    }
                }
                OutputStream out = client.getOutputStream();
                out.write((post ? "HTTP/1.1 200 OK" : "HTTP/1.1 405 Method Not Allowed")
                        .concat("\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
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
