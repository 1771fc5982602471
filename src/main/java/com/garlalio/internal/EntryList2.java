package com.garlalio.internal;

import java.util.AbstractMap;

/** A list of map entries backed by a {@link MapEntrySet}'s keys and values. */
public final class EntryList2 extends IndexedList {

  public final MapEntrySet source;

  public EntryList2(MapEntrySet source) {
    super(1);
    this.source = source;
  }

  @Override
  public Object get(int index) {
    // Each call builds a new immutable entry; writes through it are impossible.
    return new AbstractMap.SimpleImmutableEntry<>(
        source.map.keyTable.keys.get(index), source.map.values.get(index));
  }

  @Override
  public int size() {
    // Size comes from values alone.
    return source.map.values.size();
  }
}
