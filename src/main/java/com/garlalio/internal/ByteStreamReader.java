/*
 * Pull-style CBOR decoder that keeps at most one peeked header. readHeader reads one byte and
 * caches it as a CborHeader, and readArgument consumes that cache along with the argument bytes
 * that follow. Each typed read checks the cached major type before it consumes anything. A caller
 * can therefore peek with readHeader, choose the matching read method, and only then consume the
 * item. Major types are compared in their shifted form, the top three bits of the initial byte
 * (for example 0x80 for arrays). Array and map reads return only the item count, and the caller
 * must then read that many items, or twice as many for a map.
 */
package com.garlalio.internal;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads CBOR items from a stream. readHeader peeks at the next item's first byte; the read
 * methods consume the whole item.
 */
public final class ByteStreamReader implements Closeable {
    private final InputStream input;
    /**
     * Holds the peeked header; null means the next byte has not been read. readHeader sets it and
     * readArgument clears it.
     */
    private CborHeader header;

    public ByteStreamReader(InputStream input) {
        this.input = input;
    }

    /** The next item's header, or null at the end of the stream. */
    public CborHeader readHeader() throws IOException {
        // Repeated calls with no read in between return the same header and consume no further
        // bytes.
        if (header == null) {
            int initialByte = input.read();
            if (initialByte == -1) {
                return null;
            }
            header = new CborHeader(initialByte);
        }
        return header;
    }

    public void expectMajorType(byte majorType) throws IOException {
        CborHeader current = readHeader();
        if (current == null) {
            throw new EOFException();
        }
        if (current.majorType != majorType) {
            // Shifting right by 5 and masking with 7 turns the shifted form back into the CBOR
            // major type number, so 0xA0 is reported as 5.
            throw new CborDecodeException("Expected major type " + ((majorType >> 5) & 7) + " but got " + ((current.majorType >> 5) & 7));
        }
    }

    public long readArrayLength() throws IOException {
        expectMajorType((byte) 0x80);
        return readArgument();
    }

    public long readMapLength() throws IOException {
        expectMajorType((byte) 0xA0);
        return readArgument();
    }

    public boolean readBoolean() throws IOException {
        expectMajorType((byte) 0xE0);
        long value = readArgument();
        // Of the major type 7 values, only simple values 20 and 21 are accepted as a boolean.
        if (value == 20) {
            return false;
        }
        if (value == 21) {
            return true;
        }
        throw new CborDecodeException("Expected a boolean but got simple value " + value);
    }

    /** Major type 0 gives the value itself, major type 1 gives -1 - value. */
    public long readInteger() throws IOException {
        CborHeader current = readHeader();
        if (current != null && current.majorType == 0x20) {
            // ~x equals -1 - x, so argument 0 decodes to -1 and argument 9 decodes to -10.
            return ~readArgument();
        }
        expectMajorType((byte) 0);
        return readArgument();
    }

    /** The content of a byte string or text string item. */
    public byte[] readBytes() throws IOException {
        CborHeader current = readHeader();
        if (current == null || (current.majorType != 0x40 && current.majorType != 0x60)) {
            throw new CborDecodeException("Expected a byte or text string");
        }
        long length = readArgument();
        // An 8-byte argument can exceed the int range or look negative as a signed long, and both
        // cases are refused before anything is allocated.
        if (length < 0 || length > Integer.MAX_VALUE) {
            throw new CborDecodeException("String too long: " + length);
        }
        byte[] bytes = new byte[(int) length];
        int read = 0;
        // InputStream.read may return fewer bytes than requested, so the loop keeps reading until
        // the buffer is full. An early end of stream raises EOFException.
        while (read < bytes.length) {
            int count = input.read(bytes, read, bytes.length - read);
            if (count == -1) {
                throw new EOFException();
            }
            read += count;
        }
        return bytes;
    }

    // Consumes the header and the 0, 1, 2, 4 or 8 bytes of its argument (big-endian).
    private long readArgument() throws IOException {
        CborHeader current = readHeader();
        if (current == null) {
            throw new EOFException();
        }
        // Clearing the cache first means the next readHeader reads a fresh byte, even if reading
        // the argument bytes below fails.
        header = null;
        int info = current.additionalInfo;
        // Additional info 0 to 23 is the value itself, with no extra bytes.
        if (info < 24) {
            return info;
        }
        // Values 28 to 31 are refused, and in CBOR these include 31, indefinite length.
        if (info > 27) {
            throw new CborDecodeException("Unsupported additional info " + info);
        }
        // Info 24 to 27 means 1, 2, 4 or 8 following bytes. For info 25, count = 1 << 1 = 2, and
        // the bytes 0x01 0x00 give 256.
        int count = 1 << (info - 24);
        long value = 0;
        for (int i = 0; i < count; i++) {
            int b = input.read();
            if (b == -1) {
                throw new EOFException();
            }
            value = (value << 8) | b;
        }
        return value;
    }

    @Override
    public void close() throws IOException {
        input.close();
    }
}
