/*
 * Maps a byte array to a list by binary-searching its first five bytes among keys, with values
 * parallel to keys and a fallback list when nothing matches; keys must be sorted ascending for the
 * search to work.
 */
package com.garlalio.internal;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public final class PrefixLookupTable {
  public static final KeyVariant EMPTY = KeyVariant.of(new byte[0]);
  public final long[] keys;
  public final List[] values;
  public final List fallback;

  public PrefixLookupTable(long[] keys, List[] values, List fallback) {
    this.keys = keys;
    this.values = values;
    this.fallback = fallback;
  }

  // Packs the first five bytes into a big-endian key.
  public static long readPrefix(byte[] text) {
    // Masking with 255 stops sign extension; bytes {1,2,3,4,5} give 0x0102030405.
    return ((long) text[0] & 255) << 32 | ((long) text[1] & 255) << 24
        | ((long) text[2] & 255) << 16 | ((long) text[3] & 255) << 8 | ((long) text[4] & 255);
  }

  public List lookup(byte[] text) {
    Objects.requireNonNull(text, "text must be non-null");

    long[] local = keys;
    // Empty keys or fewer than five bytes skip the search, since readPrefix would index past the
    // array.
    if (local.length != 0 && text.length >= 5) {
      int index = Arrays.binarySearch(local, readPrefix(text));
      if (index >= 0) {
        return values[index];
      }
    }
    return fallback;
  }
}
