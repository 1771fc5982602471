/*
 * Wraps a whole byte array as a byte string, answering size, single-byte reads, hashing, slicing,
 * copying, streaming and equality straight from the array. A substring becomes a ByteArraySlice2
 * that shares the same backing array without copying, so later writes to the array show through
 * any slice taken from it. A zero-length substring returns the shared EMPTY instance.
 */
package com.garlalio.internal;

import java.io.IOException;
import java.util.Arrays;

public final class ArrayBytes extends AbstractBase {
    public final byte[] bytes;

    public ArrayBytes(byte[] bytes) {
        // Calling getClass on a null array throws NullPointerException here at construction,
        // before any later method can use it.
        bytes.getClass();
        this.bytes = bytes;
    }

    @Override
    public final byte byteAt(int offset) {
        return this.bytes[offset];
    }

    @Override
    public final int partialHash(int n, int arrayLength) {
        // Hands the prefix from index 0 up to arrayLength, together with the incoming value n, to
        // ByteHashes.hashRange.
        return ByteHashes.hashRange(n, this.bytes, 0, arrayLength);
    }

    @Override
    public final int size() {
        return this.bytes.length;
    }

    @Override
    public final AbstractBase substring(int startIndex, int endIndex) {
        byte[] myArray = this.bytes;
        // checkRange's result is used as the slice length, so a zero result such as substring(3,
        // 3) yields EMPTY instead of a new slice.
        final int actualLength = ByteString2.checkRange(startIndex, endIndex, myArray.length);
        if (actualLength == 0) {
            return ByteString2.EMPTY;
        }
        return new ByteArraySlice2(myArray, startIndex, actualLength);
    }

    @Override
    public final CodedInput newCodedInput() {
        byte[] myArray = this.bytes;
        return CodedInput.create(0, myArray.length, myArray);
    }

    @Override
    public final void copyTo(int arrayLength, byte[] targetArray) {
        // Copies only the first arrayLength bytes into the start of targetArray; arraycopy throws
        // if either array is shorter than that.
        System.arraycopy(this.bytes, 0, targetArray, 0, arrayLength);
    }

    @Override
    public final void writeTo(AbstractStreamWriter memoryAccessor) throws IOException {
        memoryAccessor.writeBytes(this.bytes, 0, this.bytes.length);
    }

    @Override
    public final boolean equalsBytes(ByteString2 byteString) {
        // Two whole-array strings compare by length and content through Arrays.equals.
        if (byteString instanceof ArrayBytes) {
            return Arrays.equals(this.bytes, ((ArrayBytes) byteString).bytes);
        }
        if (byteString instanceof ByteArraySlice2) {
            ByteArraySlice2 slice = (ByteArraySlice2) byteString;
            int sliceLength = slice.length;
            int myArrayLength = this.bytes.length;

            if (myArrayLength > sliceLength) {
                throw new IllegalArgumentException("Length too large: " + myArrayLength + ", " + sliceLength);
            }
            if (myArrayLength <= sliceLength) {
                if (byteString instanceof ArrayBytes) {
                    return ByteString2.equalsRange(this.bytes, 0, 0, ((ArrayBytes) byteString).bytes, myArrayLength);
                }
                if (byteString instanceof ByteArraySlice2) {
                    // Compares this array from index 0 against the slice's backing array starting
                    // at the slice's own offset, over this array's length.
                    return ByteString2.equalsRange(this.bytes, 0, slice.offset, slice.bytes, myArrayLength);
                }
                return byteString.substring(0, myArrayLength).equals(substring(0, myArrayLength));
            }
            ErrorReporter.report(MathUtil.concatMixed("Ran off end of other: 0, ", myArrayLength, sliceLength, ", "));
            return false;
        }
        // Any other kind of string is asked to compare itself against this one.
        return byteString.equalsBytes(this);
    }
}
