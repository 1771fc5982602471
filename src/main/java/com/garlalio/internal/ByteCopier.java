package com.garlalio.internal;

/**
 * Copies a range of a byte array into a new array.
 */
public interface ByteCopier {
    byte[] copyBytes(int offset, int length, byte[] value);
}
