/*
 * Reads a byte array as a bit stream, most significant bit first, keeping a byte index and a bit
 * offset inside that byte; readBits advances both, and remainingBits derives how much is left from
 * them.
 */
package com.garlalio.internal;

public final class BitReader {
    public final byte[] data;
    public int bitPos;
    public int bytePos;

    public BitReader(byte[] data) {
        this.data = data;
    }

    /**
     * Example: 2 bytes with bytePos 1 and bitPos 3 leave (2 - 1) * 8 - 3 = 5 bits.
     */
    public final int remainingBits() {
        return (this.data.length - this.bytePos) * 8 - this.bitPos;
    }

    /** Reads up to 32 bits, most significant bit first. */
    public final int readBits(int count) {
        if (count >= 1 && count <= 32 && count <= remainingBits()) {
            int consumed = this.bitPos;
            byte[] bytes = this.data;
            int result = 0;
            // A partly used byte is finished first. With bitPos 3 and count 7, its low 5 bits are
            // taken and the reader moves to the next byte, which leaves 2 bits for the steps
            // below.
            if (consumed > 0) {
                int available = 8 - consumed;
                int take = Math.min(count, available);
                int shift = available - take;
                result = (((255 >> (8 - take)) << shift) & bytes[this.bytePos]) >> shift;
                count -= take;
                int newBitPos = this.bitPos + take;
                this.bitPos = newBitPos;
                if (newBitPos == 8) {
                    this.bitPos = 0;
                    this.bytePos++;
                }
            }
            if (count > 0) {
                while (count >= 8) {
                    result = (result << 8) | (bytes[this.bytePos] & 255);
                    this.bytePos++;
                    count -= 8;
                }
                if (count > 0) {
                    int shift = 8 - count;
                    result = ((((255 >> shift) << shift) & bytes[this.bytePos]) >> shift) | (result << count);
                    // bitPos is 0 here, because any partly used byte was either absent or fully
                    // consumed above.
                    this.bitPos += count;
                }
            }
            return result;
        }
        // A count outside 1 to 32, or larger than the remaining bits, is reported and yields 0
        // without moving the position.
        ErrorReporter.report(String.valueOf(count));
        return 0;
    }
}
