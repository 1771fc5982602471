/*
 * IOException raised when writing into a fixed byte array overruns it, optionally carrying the
 * bounds involved.
 */
package com.garlalio.internal;

import java.io.IOException;

public final class OutOfSpaceException extends IOException {
    public OutOfSpaceException(IndexOutOfBoundsException indexOutOfBoundsException) {
        super("CodedOutputStream was writing to a flat byte array and ran out of space.", indexOutOfBoundsException);
    }

    public OutOfSpaceException(String str) {
        super(str);
    }

    public OutOfSpaceException(long j, long j2, int i, IndexOutOfBoundsException indexOutOfBoundsException) {
        // Appends the position, limit and length after the fixed message, for example "Pos: 10,
        // limit: 12, len: 5".
        super("CodedOutputStream was writing to a flat byte array and ran out of space.: ".concat("Pos: " + j + ", limit: " + j2 + ", len: " + i), indexOutOfBoundsException);
    }
}
