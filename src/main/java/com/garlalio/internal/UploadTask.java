package com.garlalio.internal;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * One upload run: posts stored report files one at a time and deletes each that the server
 * accepted. The server's base address is the setting {@code carview.upload.url}; without it
 * nothing is sent and the files stay.
 */
public final class UploadTask {
    public static final String ENDPOINT_SETTING = "carview.upload.url";
    public volatile boolean cancelled;
    public volatile HttpURLConnection connection;
    public int lastHttpStatus;

    // Returns true when the file was delivered; false stops the caller's loop.
    public boolean upload(DiagnosticsStore store, File file, BooleanSupplier stillCurrent, ConnectionFactory opener) {
        String base = System.getProperty(ENDPOINT_SETTING, "");
        if (base.isEmpty() || cancelled || !stillCurrent.getAsBoolean()) {
            return false;
        }
        HttpURLConnection conn = null;
        try {
            byte[] body = Files.readAllBytes(file.toPath());
            conn = opener.openConnection2(new URL(base + "/" + store.dir.getName()));
            connection = conn;
            if (cancelled) {
                return false;
            }
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            lastHttpStatus = conn.getResponseCode();
            if (lastHttpStatus / 100 != 2) {
                return false;
            }
            store.remove(file);
            return true;
        } catch (IOException | RuntimeException e) {
            lastHttpStatus = -1;
            return false;
        } finally {
            connection = null;
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
