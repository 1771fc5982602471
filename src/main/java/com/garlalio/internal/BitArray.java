/*
 * Stores a fixed number of bits packed most-significant-bit first into a byte array, with bit i in
 * byte i/8 under mask 1 << (7 - i%8). The length-and-bytes constructor copies only the bytes it
 * needs and zeroes the unused tail bits. That way equals and hashCode, which work on whole bytes,
 * agree for arrays holding the same bits. Instances are built from bytes or booleans, read back
 * with getBit or toBooleanArray, and printed as binary text.
 */
package com.garlalio.internal;

import java.io.ByteArrayOutputStream;

public final class BitArray {

    public byte[] bytes;
    public int bitLength;

    public BitArray(int bitLength, byte[] bytes) {
        if (bitLength < 0) {
            ThrowingDispatcher.throwIllegalArgument("Negative length for BitArray");
            throw null;
        }
        if (bytes.length * 8 < bitLength) {
            ThrowingDispatcher.throwIllegalArgument("Byte array too short to represent bit array of given length");
            throw null;
        }
        this.bitLength = bitLength;
        // Rounds up to whole bytes and builds a mask that drops every bit past bitLength: for
        // bitLength 10, byteLength is 2, the shift is 6 and the mask is 0xC0, which clears the low
        // six bits of the second byte.
        int byteLength = (bitLength + 7) / 8;
        byte mask = (byte) ((0xFF << ((byteLength * 8) - bitLength)) & 0xFF);
        this.bytes = new byte[byteLength];
        System.arraycopy(bytes, 0, this.bytes, 0, byteLength);
        if (byteLength > 0) {
            this.bytes[byteLength - 1] = (byte) (this.bytes[byteLength - 1] & mask);
        }
    }

    /**
     * Leaves both fields unset; clone fills them in directly.
     */
    public BitArray() {
    }

    public BitArray(boolean[] bleHeader) {
        bitLength = bleHeader.length;
        bytes = new byte[(bitLength + 7) / 8];

        for (int i = 0; i < bitLength; ++i) {
            boolean bit = bleHeader[i];
            if (i < 0 || i >= bitLength) {
                throw new ArrayIndexOutOfBoundsException(Integer.toString(i));
            }

            // Example: bit 10 lands in byte 1 under mask 0x20.
            int index = i / 8;
            int mask = 1 << (7 - i % 8);
            if (bit) {
                bytes[index] |= mask;
            } else {
                bytes[index] &= ~mask;
            }
        }

    }

    /**
     * Four-character binary text for each nibble value 0 to 15, used by toString.
     */
    public static final byte[][] BIT_PATTERNS = {
            {'0', '0', '0', '0'},
            {'0', '0', '0', '1'},
            {'0', '0', '1', '0'},
            {'0', '0', '1', '1'},
            {'0', '1', '0', '0'},
            {'0', '1', '0', '1'},
            {'0', '1', '1', '0'},
            {'0', '1', '1', '1'},
            {'1', '0', '0', '0'},
            {'1', '0', '0', '1'},
            {'1', '0', '1', '0'},
            {'1', '0', '1', '1'},
            {'1', '1', '0', '0'},
            {'1', '1', '0', '1'},
            {'1', '1', '1', '0'},
            {'1', '1', '1', '1'}
    };

    public final boolean getBit(int i) {
        if (i < 0 || i >= bitLength) {
            throw new ArrayIndexOutOfBoundsException(Integer.toString(i));
        }
        byte value = bytes[i / 8];
        int mask = 1 << (7 - (i % 8));
        return (value & mask) != 0;
    }

    public final boolean[] toBooleanArray() {
        boolean[] bleHeader = new boolean[bitLength];
        for (int i = 0; i < bitLength; ++i) {
            bleHeader[i] = getBit(i);
        }
        return bleHeader;
    }

    @Override
    public final Object clone() {
        BitArray copy = new BitArray();
        copy.bitLength = bitLength;
        // The byte array is cloned, so writing to the copy's bytes leaves this instance unchanged.
        copy.bytes = bytes.clone();
        return copy;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o == null || !(o instanceof BitArray)) {
            return false;
        }
        BitArray other = (BitArray) o;

        if (other.bitLength != bitLength) {
            return false;
        }
        // The lengths already match here, and the constructors derive the byte count from
        // bitLength, so both arrays have the same size.
        for (int y = 0; y < bytes.length; y++) {
            if (bytes[y] != other.bytes[y]) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int value = 0;
        for (int i = 0; i < bytes.length; ++i) {
            // Folds the signed bytes with multiplier 31, then mixes in bitLength with XOR.
            value = 31 * value + bytes[i];
        }
        value ^= bitLength;
        return value;
    }

    @Override
    public final String toString() {
        byte[] bytes = this.bytes;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Every byte except the last prints as eight digits, followed by a newline after each
        // eighth byte and a space otherwise.
        for (int i = 0; i < bytes.length - 1; i++) {
            baos.write(BIT_PATTERNS[(bytes[i] >> 4) & 0x0F], 0, 4);
            baos.write(BIT_PATTERNS[bytes[i] & 0x0F], 0, 4);
            if (i % 8 == 7) {
                baos.write('\n');
            } else {
                baos.write(' ');
            }
        }

        // The last byte prints only its used bits: 12 bits give eight digits, a space, then four
        // digits, and an empty array prints an empty string.
        for (int i = Math.max(0, (bytes.length - 1) * 8); i < bitLength; i++) {
            baos.write(getBit(i) ? '1' : '0');
        }
        return new String(baos.toByteArray());
    }
}
