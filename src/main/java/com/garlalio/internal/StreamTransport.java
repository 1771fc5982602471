package com.garlalio.internal;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** A byte link to the head unit over streams that another object owns (a socket, a session). */
public final class StreamTransport implements Closeable {
    public final InputStream input;
    public final OutputStream output;
    public final Closeable owner;

    public StreamTransport(InputStream input, OutputStream output, Closeable owner) {
        this.input = input;
        this.output = output;
        this.owner = owner;
    }

    @Override
    public void close() throws IOException {
        owner.close();
    }
}
