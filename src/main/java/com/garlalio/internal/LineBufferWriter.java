/*
 * Writer that gathers characters into a line buffer. Each '\n' ends a line and is not stored, and
 * flush and close also end the pending line, after which the buffer is emptied.
 */
package com.garlalio.internal;

import java.io.Writer;

public final class LineBufferWriter extends Writer {
    public final StringBuilder buffer = new StringBuilder(128);
    @Override
    public void write(char[] buffer, int offset, int count) {
        for (int i = 0; i < count; i++) {
            char c = buffer[offset + i];
            // Only '\n' ends a line; a '\r' before it stays in the buffered text.
            if (c == '\n') {
                flushBuffer();
            } else {
                this.buffer.append(c);
            }
        }
    }
    @Override
    public void flush() {
        flushBuffer();
    }
    @Override
    public void close() {
        flushBuffer();
    }
    public final void flushBuffer() {
        StringBuilder localBuffer = buffer;
        // An empty buffer is skipped, so back-to-back newlines or repeated flushes do nothing.
        if (localBuffer.length() > 0) {
            // The completed line is discarded.
            localBuffer.toString();
            localBuffer.delete(0, localBuffer.length());
        }
    }
}
