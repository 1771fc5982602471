package com.garlalio.internal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Buffered protocol message encoder that writes to a {@link ByteArrayOutputStream}.
 */
public final class BufferedCodedOutput extends AbstractStreamWriter {
  /**
   * Destination for each flush; large writes in writeRawBytes bypass the buffer and go here
   * directly.
   */
  public final ByteArrayOutputStream out;
  public final byte[] buffer;
  public final int limit;
  public int position;

  /** Construct an encoder wrapping the supplied {@link ByteArrayOutputStream}. */
  public BufferedCodedOutput(ByteArrayOutputStream out, int bufferSize) {
    // Records the new length of the buffered region; writeTo/flushBuffer treat buffer[0, position)
    // as pending output.
    super(0);
    this.out = out;
    if (bufferSize < 0) {
      ErrorReporter.fail("bufferSize must be >= 0");
      throw null;
    }
    // At least 20 bytes, the largest ensureSpace request below, so any ensureSpace call fits once
    // the buffer has been flushed.
    int size = Math.max(bufferSize, 20);
    this.buffer = new byte[size];
    this.limit = size;
  }

  /** Writes the buffered bytes to the output stream and empties the buffer. */
  public void flushBuffer() throws IOException {
    out.write(buffer, 0, position);
    position = 0;
  }

  /**
   * Ensures that the buffer has at least {@code bytes} bytes available. Any currently buffered data
   * may be flushed to make room in the buffer.
   */
  public void ensureSpace(int bytes) throws IOException {
    // Only flushes; callers must never ask for more than limit, or the following raw writes can
    // run past the array.
    if ((limit - position) < bytes) {
      flushBuffer();
    }
  }

  /**
   * No bounds check: callers reserve 4 bytes first. Low byte first, so 0x12345678 is written as 78
   * 56 34 12.
   */
  public void writeFixed32LittleEndian(int value) {
    buffer[position++] = (byte) (value);
    buffer[position++] = (byte) (value >> 8);
    buffer[position++] = (byte) (value >> 16);
    buffer[position++] = (byte) (value >> 24);
  }

  public void writeFixed64LittleEndian(long value) {
    buffer[position++] = (byte) (int) value;
    buffer[position++] = (byte) (int) (value >> 8);
    buffer[position++] = (byte) (int) (value >> 16);
    buffer[position++] = (byte) (int) (value >> 24);
    buffer[position++] = (byte) (int) (value >> 32);
    buffer[position++] = (byte) (int) (value >> 40);
    buffer[position++] = (byte) (int) (value >> 48);
    buffer[position++] = (byte) (int) (value >> 56);
  }

  /**
   * Seven bits per byte, low group first, high bit set on every byte but the last. Unsigned shifts
   * let negative values run to the fifth byte. Example: 300 is written as AC 02.
   */
  public void writeVarint32(int value) {
    if ((value & ~0x7F) == 0) {
      buffer[position++] = (byte) value;
      return;
    }
    int tmp = value;
    buffer[position++] = (byte) ((tmp & 0x7F) | 0x80);

    tmp >>>= 7;
    if ((tmp & ~0x7F) == 0) {
      buffer[position++] = (byte) tmp;
      return;
    }
    buffer[position++] = (byte) ((tmp & 0x7F) | 0x80);

    tmp >>>= 7;
    if ((tmp & ~0x7F) == 0) {
      buffer[position++] = (byte) tmp;
      return;
    }
    buffer[position++] = (byte) ((tmp & 0x7F) | 0x80);

    tmp >>>= 7;
    if ((tmp & ~0x7F) == 0) {
      buffer[position++] = (byte) tmp;
      return;
    }
    buffer[position++] = (byte) ((tmp & 0x7F) | 0x80);

    tmp >>>= 7;
    buffer[position++] = (byte) tmp;
  }

  /**
   * Same scheme as writeVarint32 on a long, up to ten bytes (a negative value takes all ten);
   * small values stop after the first byte. No bounds check, so callers reserve space first.
   */
  public void writeVarint64(long value) {
    if ((value & ~0x7FL) == 0) {
      buffer[position++] = (byte) value;
      return;
    }
    long tmp = value;
    buffer[position++] = (byte) ((tmp & 0x7F) | 0x80);

    tmp >>>= 7;
    if ((tmp & ~0x7FL) == 0) {
      buffer[position++] = (byte) tmp;
      return;
    }
    buffer[position++] = (byte) ((tmp & 0x7F) | 0x80);

    tmp >>>= 7;
    if ((tmp & ~0x7FL) == 0) {
      buffer[position++] = (byte) tmp;
      return;
    }
    buffer[position++] = (byte) ((tmp & 0x7F) | 0x80);

    tmp >>>= 7;
    if ((tmp & ~0x7FL) == 0) {
      buffer[position++] = (byte) tmp;
      return;
    }
    buffer[position++] = (byte) ((tmp & 0x7F) | 0x80);

    tmp >>>= 7;
    if ((tmp & ~0x7FL) == 0) {
      buffer[position++] = (byte) tmp;
      return;
    }
    buffer[position++] = (byte) ((tmp & 0x7F) | 0x80);

    tmp >>>= 7;
    if ((tmp & ~0x7FL) == 0) {
      buffer[position++] = (byte) tmp;
      return;
    }
    buffer[position++] = (byte) ((tmp & 0x7F) | 0x80);

    tmp >>>= 7;
    if ((tmp & ~0x7FL) == 0) {
      buffer[position++] = (byte) tmp;
      return;
    }
    buffer[position++] = (byte) ((tmp & 0x7F) | 0x80);

    tmp >>>= 7;
    if ((tmp & ~0x7FL) == 0) {
      buffer[position++] = (byte) tmp;
      return;
    }
    buffer[position++] = (byte) ((tmp & 0x7F) | 0x80);

    tmp >>>= 7;
    if ((tmp & ~0x7FL) == 0) {
      buffer[position++] = (byte) tmp;
      return;
    }
    buffer[position++] = (byte) ((tmp & 0x7F) | 0x80);

    tmp >>>= 7;
    buffer[position++] = (byte) tmp;
  }

  @Override
  public void writeBytes(byte[] value, int offset, int length) throws IOException {
    // Note the argument order differs: writeRawBytes takes offset and length before the array.
    writeRawBytes(offset, length, value);
  }

  /**
   * Writes part of an array of bytes, flushing the buffer as needed.
   */
  public void writeRawBytes(int offset, int length, byte[] value) throws IOException {
    // Three cases: fits in the remaining space; fits in an empty buffer after one flush; or larger
    // than the whole buffer and written straight to the stream.
    if ((limit - position) >= length) {
      // We have room in the current buffer.
      System.arraycopy(value, offset, buffer, position, length);
      position += length;
    } else {
      // Write extends past current buffer.  Fill the rest of this buffer and
      // flush.
      final int bytesWritten = limit - position;
      System.arraycopy(value, offset, buffer, position, bytesWritten);
      offset += bytesWritten;
      length -= bytesWritten;
      position = limit;
      flushBuffer();

      // Now deal with the rest; the buffer is empty again.
      if (length <= limit) {
        // Fits in new buffer.
        System.arraycopy(value, offset, buffer, 0, length);
        position = length;
      } else {
        // Write is very big.  Let's do it all at once.
        out.write(value, offset, length);
      }
    }
  }

  @Override
  public void writeByte(byte value) throws IOException {
    if (position == limit) {
      flushBuffer();
    }

    buffer[position++] = value;
  }

  @Override
  public void writeInt(int fieldNumber, int value) throws IOException {
    // A tag varint takes at most 5 bytes, plus 4 fixed bytes, which fits within the 14 reserved.
    ensureSpace(14);
    writeVarint32((fieldNumber << 3) | 5);
    writeFixed32LittleEndian(value);
  }

  @Override
  public void writeUInt(int value) throws IOException {
    ensureSpace(4);
    writeFixed32LittleEndian(value);
  }

  @Override
  public void writeLong(int fieldNumber, long value) throws IOException {
    // At most 5 tag bytes plus 8 fixed bytes, within the 18 reserved.
    ensureSpace(18);
    writeVarint32((fieldNumber << 3) | 1);
    writeFixed64LittleEndian(value);
  }

  @Override
  public void writeVarint(long value) throws IOException {
    ensureSpace(8);
    writeFixed64LittleEndian(value);
  }

  @Override
  public void writeFixed32(int fieldNumber, int value) throws IOException {
    // Tag with wire type 0 plus a varint value, all within the 20 reserved.
    ensureSpace(20);
    writeVarint32(fieldNumber << 3);
    // Negative values go through writeVarint64 so they are sign-extended to 64 bits instead of
    // written as 32-bit unsigned.
    if (value >= 0) {
      writeVarint32(value);
    } else {
      // Must sign-extend.
      writeVarint64(value);
    }
  }

  @Override
  public void writeBool(int fieldNumber, boolean value) throws IOException {
    ensureSpace(11);
    writeVarint32(fieldNumber << 3);

    // Written directly, relying on the 11 bytes reserved above.
    buffer[position++] = (byte) (value ? 1 : 0);
  }

  @Override
  public void writeSFixed(int value) throws IOException {
    if (value >= 0) {
      writeEnum(value);
    } else {
      writeRawVarint(value);
    }
  }

  @Override
  public void writeString(int fieldNumber, String value) throws IOException {
    writeEnum((fieldNumber << 3) | 2);

    final int maxEncodedSize =
        MathUtil.computeOffset(value.length() * 3, 9, 352) >>> 6;
    // Each UTF-16 char encodes to at most 3 UTF-8 bytes. If that worst case plus its prefix cannot
    // fit even in an empty buffer, the string is encoded into a separate array.
    if (maxEncodedSize + value.length() * 3 > limit) {
      // Too large for the buffer: encode into a temporary array and write that.
      byte[] bytes = new byte[value.length() * 3];
      int length = Utf8Utils.CODER.writeChunk(value, bytes, 0, bytes.length);
      writeEnum(length);
      writeRawBytes(0, length, bytes);
    } else {
      // Size of the length prefix for the character count, the smallest the prefix can be.
      final int minimumSpaceNeeded =
          (352 - Integer.numberOfLeadingZeros(value.length()) * 9) >>> 6;

      // Flush unless the largest possible encoding fits in the remaining space.
      if (maxEncodedSize + value.length() * 3 > limit - position) {
        flushBuffer();
      }

      final int startPos = position;
      int length;
      try {
        // Prefix size is the same for the character count and for the worst-case byte count, so it
        // is also the size for the real length.
        if (minimumSpaceNeeded == maxEncodedSize) {
          // The prefix size is known: encode after it, then write the prefix in front.
          position = startPos + minimumSpaceNeeded;
          // The result is treated as the end index, so subtracting startPos gives prefix plus
          // encoded bytes.
          length = Utf8Utils.CODER.writeChunk(value, buffer, position, limit - position) - startPos;
          position = startPos;
          // The prefix holds only the encoded byte count, without its own size.
          writeVarint32(length - minimumSpaceNeeded);

          position = startPos + length;
        } else {
          // Prefix size is not known in advance: measure the encoded length first.
          length = Utf8Utils.utf8Length(value);
          writeVarint32(length);

          position = Utf8Utils.CODER.writeChunk(value, buffer, position, length);
        }
      } catch (ArrayIndexOutOfBoundsException e) {
        // Encoding past the end of the buffer is reported as OutOfSpaceException.
        throw new OutOfSpaceException(e);
      }
    }
  }

  @Override
  public void writeUInt32(int fieldNumber, int value) throws IOException {
    writeEnum((fieldNumber << 3) | value);
  }

  @Override
  public void writeSInt32(int fieldNumber, int value) throws IOException {
    ensureSpace(20);
    writeVarint32(fieldNumber << 3);
    writeVarint32(value);
  }

  @Override
  public void writeMessage(int fieldNumber, ByteString2 reflection) throws IOException {
    writeEnum((fieldNumber << 3) | 2);

    // Write the length and message.
    final int size = reflection.size();
    // The size must match what writeTo produces, or readers lose the field boundary.
    writeEnum(size);

    reflection.writeTo(this);
  }

  @Override
  public void writeEnum(int value) throws IOException {
    // A 32-bit varint never exceeds 5 bytes.
    ensureSpace(5);
    writeVarint32(value);
  }

  @Override
  public void writeUInt64(int fieldNumber, long value) throws IOException {
    ensureSpace(20);
    writeVarint32(fieldNumber << 3);
    writeVarint64(value);
  }

  @Override
  public void writeRawVarint(long value) throws IOException {
    // Reserves 10 bytes for a 64-bit varint.
    ensureSpace(10);
    writeVarint64(value);
  }
}
