/*
 * In-memory byte buffer capped at 256 KiB, which throws IllegalStateException when a write would
 * go past the cap.
 */
package com.garlalio.internal;

import java.io.ByteArrayOutputStream;

public final class LimitedByteArrayOutputStream extends ByteArrayOutputStream {
    public final int maxSize;

    public LimitedByteArrayOutputStream() {
        // Starts at 16 KiB and grows as needed, up to maxSize.
        super(16 * 1024);
        this.maxSize = 256 * 1024;
    }

    @Override // java.io.ByteArrayOutputStream
    public final synchronized void write(int i) {
        if (this.count >= this.maxSize) {
            throw new IllegalStateException("Alert image too large");
        }
        super.write(i);
    }

    @Override // java.io.ByteArrayOutputStream
    public final synchronized void write(byte[] bArr, int i, int i2) {
        // Checks the remaining room before copying: with count at 262000, a 200-byte write fails
        // because 200 > 144.
        if (i2 > this.maxSize - this.count) {
            throw new IllegalStateException("Alert image too large");
        }
        super.write(bArr, i, i2);
    }

    /**
     * Does nothing, so the buffer stays usable after close.
     */
    @Override // java.io.ByteArrayOutputStream, java.io.OutputStream, java.io.Closeable, java.lang.AutoCloseable
    public final void close() {
    }
}
