/*
 * Presents a window of a larger byte array as a byte string of its own. offset marks where the
 * window starts and length how many bytes it holds, and each read adds offset to the caller's
 * index.
 */
package com.garlalio.internal;

public final class ByteArraySlice extends ByteArrayString {
    public final int length;
    public final int offset;

    public ByteArraySlice(byte[] data, int offset, int length) {
        super(data);
        ByteArrayString.checkRange(offset, offset + length, data.length);
        this.offset = offset;
        this.length = length;
    }

    @Override
    public final byte byteAt(int index) {
        // OR-ing len - (index + 1) with index gives a negative number if either sign bit is set;
        // with len 5, index 5 gives 5 - 6 = -1.
        int len = this.length;
        // Negative when index < 0 or index >= len
        if ((len - (index + 1) | index) < 0) {
            if (index < 0) {
                throw new ArrayIndexOutOfBoundsException(MathUtil.appendInt(index, "Index < 0: "));
            }
            throw new ArrayIndexOutOfBoundsException(MathUtil.concatMixed("Index > length: ", index, len, ", "));
        }
        return this.bytes[this.offset + index];
    }

    @Override
    public final byte byteAtUnchecked(int index) {
        // Nothing is checked here, so callers must keep index between 0 and length - 1.
        return this.bytes[this.offset + index];
    }

    @Override
    public final int getOffset() {
        return this.offset;
    }

    @Override
    public final int getLength() {
        return this.length;
    }

    @Override
    public final void copyPrefixTo(int count, byte[] target) {
        System.arraycopy(this.bytes, this.offset, target, 0, count);
    }
}
