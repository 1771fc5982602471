package com.garlalio.internal;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;

/**
 * One ADB stream of an {@link AdbConnection}. Payloads from the device are queued in chunks for
 * {@link QueueInputStream}; producers notify on chunks.
 */
public final class AdbStream implements Closeable {
    public final AdbConnection connection;
    public final int localId;
    public volatile int remoteId;
    public volatile boolean closed;
    public volatile boolean finished;
    public final ArrayDeque<byte[]> chunks = new ArrayDeque<>();
    public final ByteBuffer current;

    public AdbStream(AdbConnection connection, int localId, int maxData) {
        this.connection = connection;
        this.localId = localId;
        // Empty until the first chunk is copied in.
        this.current = (ByteBuffer) ByteBuffer.allocate(maxData).limit(0);
    }

    /** OKAY from the device: the stream is open (or a write was acknowledged). */
    public void onReady(int remoteId) {
        synchronized (chunks) {
            this.remoteId = remoteId;
            chunks.notifyAll();
        }
    }

    public void onData(byte[] payload) {
        synchronized (chunks) {
            chunks.add(payload);
            chunks.notifyAll();
        }
    }

    /** CLSE from the device, or the connection ended. */
    public void onClosed() {
        synchronized (chunks) {
            finished = true;
            closed = true;
            chunks.notifyAll();
        }
    }

    /** Waits for the device's OKAY to the OPEN. */
    public void awaitOpen() throws IOException, InterruptedException {
        synchronized (chunks) {
            while (remoteId == 0 && !closed) chunks.wait();
        }
        if (remoteId == 0) throw new IOException("Stream open refused");
    }

    @Override
    public void close() throws IOException {
        boolean wasOpen;
        synchronized (chunks) {
            wasOpen = !closed;
            closed = true;
            chunks.notifyAll();
        }
        connection.forget(this);
        if (wasOpen && remoteId != 0 && connection.connected) {
            connection.send(AdbConnection.CLSE, localId, remoteId, null);
        }
    }
}
