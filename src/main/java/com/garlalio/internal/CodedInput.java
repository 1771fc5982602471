package com.garlalio.internal;

/**
 * Reads protocol-buffer wire data from a range of a byte array.
 */
public final class CodedInput {
    public final byte[] buffer;
    public int pos;
    public final int limit;
    public int lastTag;

    public CodedInput(byte[] buffer, int offset, int length) {
        this.buffer = buffer;
        this.pos = offset;
        this.limit = offset + length;
    }

    public static CodedInput create(int offset, int length, byte[] bytes) {
        return new CodedInput(bytes, offset, length);
    }

    // Parse errors are ParseIOExceptions thrown unchecked through ErrorThrower.
    private static void truncated() {
        ErrorThrower.throwMalformed("While parsing a protocol message, the input ended unexpectedly in the middle of a field.  This could mean either that the input has been truncated or that an embedded message misreported its own length.");
    }

    public boolean isAtEnd() {
        return pos == limit;
    }

    /** Returns the next tag, or 0 at the end of the input. */
    public int readTag() {
        if (isAtEnd()) {
            lastTag = 0;
            return 0;
        }
        lastTag = (int) readVarint64();
        if ((lastTag >>> 3) == 0) {
            ErrorThrower.throwMalformed("Protocol message contained an invalid tag (zero).");
        }
        return lastTag;
    }

    /** Seven bits per byte, low group first; a set high bit means another byte follows. */
    public long readVarint64() {
        long result = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            if (pos == limit) {
                truncated();
            }
            byte b = buffer[pos++];
            result |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return result;
            }
        }
        ErrorThrower.throwMalformed("CodedInputStream encountered a malformed varint.");
        return 0;
    }

    public int readFixed32() {
        if (limit - pos < 4) {
            truncated();
        }
        int p = pos;
        pos = p + 4;
        return (buffer[p] & 0xFF) | (buffer[p + 1] & 0xFF) << 8 | (buffer[p + 2] & 0xFF) << 16 | (buffer[p + 3] & 0xFF) << 24;
    }

    public long readFixed64() {
        return (readFixed32() & 0xFFFFFFFFL) | (long) readFixed32() << 32;
    }

    /** A length-prefixed field, copied out of the buffer. */
    public ByteString2 readBytes() {
        int size = (int) readVarint64();
        if (size < 0) {
            ErrorThrower.throwMalformed("CodedInputStream encountered an embedded string or message which claimed to have negative size.");
        }
        if (size > limit - pos) {
            truncated();
        }
        if (size == 0) {
            return ByteString2.EMPTY;
        }
        ByteString2 result = ByteString2.copyFrom(pos, size, buffer);
        pos += size;
        return result;
    }
}
