/*
 * Keeps unknown fields as parallel tags and values arrays, valid up to count, where a tag's low
 * three bits are the wire type and the rest is the field number. addField appends while the set is
 * mutable, growing both arrays through ensureCapacity. getSerializedSize adds up each field's
 * encoded size and caches it in memoizedSize. writeTo sends each field through the
 * AbstractStreamWriter held in the output, recursing into nested sets.
 */
package com.garlalio.internal;

import java.io.IOException;
import java.util.Arrays;

/**
 * Holds unknown fields found while parsing a protocol message, as tag and value pairs.
 */
public final class UnknownFieldSet {

  /**
   * Shared empty, immutable instance; addField on it reaches ErrorThrower.throwUnsupported.
   */
  public static final UnknownFieldSet DEFAULT_INSTANCE =
      new UnknownFieldSet(0, new int[0], new Object[0], false /* isMutable */);

  public int count;
  public int[] tags;
  public Object[] values;

  /** True if the arrays can be modified. */
  public boolean mutable;

  /** Memoized serialized size, or -1 if not yet computed. */
  public int memoizedSize = -1;

  public UnknownFieldSet(int count, int[] tags, Object[] values, boolean mutable) {
    this.count = count;
    this.tags = tags;
    this.values = values;
    this.mutable = mutable;
  }

  /**
   * Construct a new instance with no unknown fields and that is mutable.
   * Mutable unknown fields can be added to.
   */
  public static UnknownFieldSet newInstance() {
    return new UnknownFieldSet(0 /* count */, new int[8], new Object[8], true /* isMutable */);
  }

  public int getSerializedSize() {
    int size = memoizedSize;
    if (size == -1) {
      size = 0;
      for (int i = 0; i < count; i++) {
        int tag = tags[i];
        int fieldNumber = tag >>> 3;
        // Varint size of the tag.
        int tagSize = (352 - Integer.numberOfLeadingZeros(fieldNumber << 3) * 9) >>> 6;
        switch (tag & 7) {
          case 0:
            // Same formula on 64 bits: 300 has 55 zeros, 145 >>> 6 = 2 bytes; a negative value has
            // no leading zeros, giving 10.
            size +=
                tagSize
                    + ((640 - Long.numberOfLeadingZeros((Long) values[i]) * 9) >>> 6);
            break;
          case 1:
            size += tagSize + 8;
            break;
          case 2: {
            int length = ((ByteString2) values[i]).size();
            size += tagSize + ((MathUtil.computeOffset(length, 9, 352) >>> 6) + length);
            break;
          }
          // A group counts its tag twice, for start and end, plus the nested set's size.
          case 3:
            size += tagSize * 2
                + ((UnknownFieldSet) values[i]).getSerializedSize();
            break;
          case 5:
            size += tagSize + 4;
            break;
          // Wire types 4, 6 and 7 have no size here and throw.
          default:
            throw new IllegalStateException(new InvalidTagException());
        }
      }
      memoizedSize = size;
    }
    return size;
  }

  /** Adds a field to this set; only allowed while the set is mutable. */
  public void addField(int tag, Object value) {
    if (!mutable) {
      ErrorThrower.throwUnsupported();
      return;
    }

    ensureCapacity(count + 1);
    tags[count] = tag;
    values[count] = value;
    count++;
  }

  public void ensureCapacity(int minCapacity) {
    if (minCapacity > tags.length) {
      // Growth is 1.5 times count, raised to minCapacity and then to at least 8: count 8 with 8
      // slots grows to 12.
      int newCapacity = count + (count / 2);
      if (newCapacity < minCapacity) {
        newCapacity = minCapacity;
      }
      if (newCapacity < 8) {
        newCapacity = 8;
      }
      tags = Arrays.copyOf(tags, newCapacity);
      values = Arrays.copyOf(values, newCapacity);
    }
  }

  public void writeTo(DetailInfo output) throws IOException {
    // Only output.value is used for writing; the whole output is passed on to nested sets.
    AbstractStreamWriter reflection = (AbstractStreamWriter) output.value;
    if (count != 0) {
      for (int i = 0; i < count; i++) {
        int tag = tags[i];
        Object value = values[i];
        int fieldNumber = tag >>> 3;
        switch (tag & 7) {
          case 0:
            reflection.writeUInt64(fieldNumber, (Long) value);
            break;
          case 5:
            reflection.writeInt(fieldNumber, (Integer) value);
            break;
          case 1:
            reflection.writeLong(fieldNumber, (Long) value);
            break;
          case 2:
            reflection.writeMessage(fieldNumber, (ByteString2) value);
            break;
          case 3:
            // With BufferedCodedOutput, writeUInt32 ORs 3 or 4 into the shifted field number, so
            // these calls emit the start-group and end-group tags around the nested fields.
            reflection.writeUInt32(fieldNumber, 3);
            ((UnknownFieldSet) value).writeTo(output);
            reflection.writeUInt32(fieldNumber, 4);
            break;
          default:
            // An unknown wire type goes to ErrorThrower.throwWrapped and stops the loop.
            ErrorThrower.throwWrapped(new InvalidTagException());
            return;
        }
      }
    }
  }

  @Override
  public boolean equals(final Object object) {
    if (this == object) {
      return true;
    }
    if ((object == null) || !(object instanceof UnknownFieldSet)) {
      return false;
    }

    final UnknownFieldSet other = (UnknownFieldSet) object;
    if (count != other.count) {
      return false;
    }

    // Only the first count slots are compared, so spare capacity past count never matters.
    final int[] tags = this.tags;
    final int[] otherTags = other.tags;
    for (int i = 0; i < count; i++) {
      if (tags[i] != otherTags[i]) {
        return false;
      }
    }

    final Object[] values = this.values;
    final Object[] otherValues = other.values;
    for (int i = 0; i < count; i++) {
      if (!values[i].equals(otherValues[i])) {
        return false;
      }
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Mixes count, tags and values in order, the same data equals compares, so equal sets hash
    // alike.
    int hash = 17;
    hash = 31 * hash + count;
    int tagsHash = 17;
    for (int i = 0; i < count; i++) {
      tagsHash = 31 * tagsHash + tags[i];
    }
    hash = 31 * hash + tagsHash;
    int valuesHash = 17;
    for (int i = 0; i < count; i++) {
      valuesHash = 31 * valuesHash + values[i].hashCode();
    }
    hash = 31 * hash + valuesHash;
    return hash;
  }
}
