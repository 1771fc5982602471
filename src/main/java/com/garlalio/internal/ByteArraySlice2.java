/*
 * A byte string viewing a range of a shared byte array, kept as the array, a start offset and a
 * length. Reads, hashing, stream creation and writes all shift indices by the offset. Substrings
 * share the same array rather than copying it, and an empty range yields the shared EMPTY
 * constant. Equality compares directly against the two array-backed kinds and otherwise hands the
 * comparison to the other string.
 */
package com.garlalio.internal;

import java.io.IOException;

/**
 * A byte string backed by a range of a plain {@code byte[]}.
 */
public final class ByteArraySlice2 extends AbstractBase {
  public final byte[] bytes;

  // The offset into the byte[] at which the data starts.
  public final int offset;

  public final int length;

  /**
   * Creates a string containing the given bytes.
   *
   * @param bytes the array of bytes.
   *
   * @param offset the offset to start at
   *
   * @param length the length.
   */
  public ByteArraySlice2(byte[] bytes, int offset, int length) {
    // Validates that the range from offset to offset + length fits inside the array before any
    // field is set.
    ByteString2.checkRange(offset, offset + length, bytes.length);

    this.bytes = bytes;
    this.offset = offset;
    this.length = length;
  }

  @Override
  public final byte byteAt(int index) {
    // Indices are relative to the slice, e.g. offset 4 and index 2 read bytes[6].
    return this.bytes[this.offset + index];
  }

  @Override
  public final int partialHash(int h, int count) {
    // Continues hash h over count bytes starting at this slice's offset, not at the array's start.
    return ByteHashes.hashRange(h, this.bytes, offset, count);
  }

  @Override
  public final int size() {
    return length;
  }

  @Override
  public final AbstractBase substring(int beginIndex, int endIndex) {
    // checkRange returns the new length, e.g. substring(2, 5) gives 3.
    int newLength = ByteString2.checkRange(beginIndex, endIndex, length);

    if (newLength == 0) {
      return ByteString2.EMPTY;
    }

    // With offset 4, substring(2, 5) becomes a slice at offset 6 of length 3 over the same array.
    int newOffset = offset + beginIndex;

    return new ByteArraySlice2(bytes, newOffset, newLength);
  }

  @Override
  public final CodedInput newCodedInput() {
    // The reader is created over this slice's range of the same array.
    return CodedInput.create(offset, length, bytes);
  }

  @Override
  public final void copyTo(int sourceOffset, byte[] target) {
    System.arraycopy(bytes, offset, target, 0, sourceOffset);
  }

  @Override
  public final void writeTo(AbstractStreamWriter output) throws IOException {
    output.writeBytes(this.bytes, this.offset, this.length);
  }

  @Override
  public final boolean equalsBytes(ByteString2 other) {
    // The direct range comparison is used only for the two array-backed kinds.
    if (other instanceof ArrayBytes || other instanceof ByteArraySlice2) {
      int otherSize = other.size();

      if (this.length > otherSize) {
        throw new IllegalArgumentException("Length too large: " + this.length + this.length);
      }

      if (this.length > other.size()) {
        ThrowingDispatcher.throwIllegalArgument("Ran off end of other: " + 0 + ", " + this.length + ", " + other.size());
        return false;
      }

      if (other instanceof ArrayBytes) {
        ArrayBytes otherArray = (ArrayBytes) other;

        // ArrayBytes data starts at index 0 of its array, so 0 is passed as the other start.
        return ByteString2.equalsRange(bytes, this.offset,
          0, otherArray.bytes, this.length);
      } else {// other instanceof ByteArraySlice2
        ByteArraySlice2 otherString = (ByteArraySlice2) other;

        // The other slice's own offset is passed so both ranges line up.
        return ByteString2.equalsRange(bytes, this.offset,
          otherString.offset, otherString.bytes, this.length);
      }
    }

    // Other kinds receive this string and run their own comparison.
    return other.equalsBytes(this);
  }
}
