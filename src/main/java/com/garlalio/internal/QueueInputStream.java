/*
 * Reads bytes from a shared AdbStream. Bytes left in its current ByteBuffer are served first.
 * Otherwise the reader waits on the chunks queue until a chunk arrives or the buffer closes, then
 * loads that chunk into current. The wait has no timeout, so a reader wakes only when something
 * notifies on the chunks monitor.
 */
package com.garlalio.internal;

import java.io.IOException;
import java.io.InputStream;

/**
 * InputStream over byte chunks queued in an {@link AdbStream}; reads block until a chunk
 * arrives or the buffer is closed.
 */
public final class QueueInputStream extends InputStream {
  public AdbStream buffer;

  @Override
  public final int read() throws IOException {
    final var buf = new byte[1];
    // Masking makes the result unsigned: a byte of -1 becomes 255, so it cannot be confused with
    // end of stream.
    int bytes = read(buf, 0, 1);
    if (bytes == -1) return -1;
    return buf[0] & 0xFF;
  }

  @Override
  public final int read(byte[] buffer) throws IOException {
    return read(buffer, 0, buffer.length);
  }

  @Override
  public final int read(byte[] bytes, int off, int len) throws IOException {
    if (buffer.closed) return -1;
    int bytesWritten = 0;

    if (buffer.current.hasRemaining()) {
      final var buf = buffer.current;
      // Copies at most len bytes and may return fewer; with 3 bytes remaining and len 8 it returns
      // 3.
      for (int i = off; i < off + len; i++) {
        if (buf.hasRemaining()) {
          bytes[i] = buf.get();
          bytesWritten++;
        }
      }
      return bytesWritten;
    }

    synchronized (buffer.chunks) {
      byte[] chunk = null;
      while ((chunk = buffer.chunks.poll()) == null && !buffer.closed) {
        try {
          buffer.chunks.wait();
        } catch (InterruptedException e) {
          Throwable e2 = new IOException();
          e2.initCause(e);
          throw (IOException) e2;
        }
      }

      if (chunk != null) {
        final var buf = buffer.current;
        buf.clear();
        // After clear, put writes from position 0, so a chunk larger than current's capacity
        // throws BufferOverflowException.
        buf.put(chunk);
        buf.flip();

        if (buf.hasRemaining()) {
          for (int i = off; i < off + len; i++) {
            if (buf.hasRemaining()) {
              bytes[i] = buf.get();
              bytesWritten++;
            }
          }
          return bytesWritten;
        }
      }

      // Reached with no usable chunk. A closed buffer throws, and a finished buffer with an empty
      // queue is marked closed so later reads return -1 at once.
      if (buffer.closed) {
        throw new IOException("Stream closed.");
      } else if (buffer.finished && buffer.chunks.isEmpty()) {
        buffer.closed = true;
      }

      return -1;
    }
  }

  @Override
  public final int available() throws IOException {
    // Locks the AdbStream itself rather than the chunks queue that read locks, and counts only
    // current or the next chunk, not the whole queue.
    synchronized (this.buffer) {
      if (this.buffer.closed) throw new IOException("Stream closed.");
      if (!this.buffer.current.hasRemaining()) {
        byte[] next = this.buffer.chunks.peek();
        return next == null ? 0 : next.length;
      }
      return this.buffer.current.remaining();
    }
  }

  @Override
  public final void close() {
    // Closing this stream leaves the underlying buffer untouched.
  }
}
