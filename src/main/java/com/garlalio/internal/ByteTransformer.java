/*
 * Declares one operation that turns a page number, a length and source bytes into a new byte
 * array.
 */
package com.garlalio.internal;

public interface ByteTransformer {
    byte[] transform(int page, int length, byte[] source);
}
