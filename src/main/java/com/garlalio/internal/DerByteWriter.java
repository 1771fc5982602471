package com.garlalio.internal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/** Collects DER encodings in memory. */
public final class DerByteWriter extends ByteArrayOutputStream {
    /** Writes one value of the given tag whose contents are the items' encodings, in order. */
    public final void writeTagged(byte tag, DerEncodable[] items) throws IOException {
        ByteArrayOutputStream contents = new ByteArrayOutputStream();
        for (DerEncodable item : items) {
            item.derEncode(contents);
        }
        write(tag);
        writeLength(contents.size());
        contents.writeTo(this);
    }

    /** Short form below 128, else 0x80 + the count of big-endian length bytes. */
    private void writeLength(int length) {
        if (length < 128) {
            write(length);
            return;
        }
        int bytes = 4 - Integer.numberOfLeadingZeros(length) / 8;
        write(0x80 | bytes);
        for (int i = bytes - 1; i >= 0; i--) {
            write(length >>> (8 * i));
        }
    }
}
