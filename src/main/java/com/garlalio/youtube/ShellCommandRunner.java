/*
 * Keeps one sh process, started on first use or after it dies, with stderr merged into stdout, and
 * feeds it one command at a time under the object's lock. Each command is written with
 * ShellMarkers.END_COMMAND appended. Output is then polled until the text from the last END_MARKER
 * matches END_PATTERN. Any failure destroys the process so that the next call starts fresh, and
 * reaches the caller as IllegalStateException.
 */
package com.garlalio.youtube;

import com.garlalio.internal.ShellMarkers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * One long-lived sh process that runs commands one at a time. Each reply is the command's output
 * followed by ShellMarkers.END_MARKER and its exit code, the same form as an ADB shell reply.
 */
public final class ShellCommandRunner {
    private static final int MAX_OUTPUT = 16384;
    private Process process;

    public synchronized String runCommand(String command, int timeoutSeconds) {
        try {
            if (process == null || !process.isAlive()) {
                process = new ProcessBuilder("sh").redirectErrorStream(true).start();
            }
            OutputStream in = process.getOutputStream();
            in.write((command + ShellMarkers.END_COMMAND + "\n").getBytes(StandardCharsets.UTF_8));
            in.flush();
            InputStream out = process.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buf = new byte[2048];
            // The timeout is clamped to 1 to 20 seconds: 30 gives 20 s, and 0 or a negative value
            // gives 1 s.
            long deadline = System.currentTimeMillis() + Math.max(1, Math.min(20, timeoutSeconds)) * 1000L;
            while (true) {
                if (out.available() > 0) {
                    // Reading no more than available() keeps the read from blocking past the
                    // deadline.
                    int read = out.read(buf, 0, Math.min(buf.length, out.available()));
                    if (read < 0) break;
                    // Caps the whole reply at 16384 bytes, so a command that floods output fails
                    // instead of growing the buffer.
                    if (reply.size() + read > MAX_OUTPUT) throw new IOException("Shell output too large");
                    reply.write(buf, 0, read);
                    // The full reply is decoded each time so that a marker split across two reads
                    // is still found.
                    String text = reply.toString(StandardCharsets.UTF_8.name());
                    int end = text.lastIndexOf(ShellMarkers.END_MARKER);
                    if (end >= 0 && text.substring(end).matches(ShellMarkers.END_PATTERN)) return text;
                } else if (!process.isAlive()) {
                    throw new IOException("Shell ended");
                } else if (System.currentTimeMillis() > deadline) {
                    throw new IOException("Shell timeout");
                } else {
                    Thread.sleep(10);
                }
            }
            throw new IOException("Shell ended");
        } catch (IOException | InterruptedException e) {
            // A session left mid-command can't be reused: the next call starts a new one.
            if (process != null) process.destroy();
            process = null;
            throw new IllegalStateException("Shell command failed", e);
        }
    }

    public synchronized void killProcessAndExit() {
        if (process != null) process.destroy();
        System.exit(0);
    }
}
