/*
 * An array-backed mutable list of objects, where size counts the used slots and array.length is
 * the capacity. Each mutator calls ensureMutable first and increments modCount. Capacity grows to
 * 1.5 times plus one. EMPTY_LIST is a shared immutable list over a zero-length array. equals and
 * hashCode look only at the first size elements.
 */
package com.garlalio.internal;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.RandomAccess;

public final class MutableObjectArrayList extends CheckedMutableList<Object> implements RandomAccessList<Object>, Serializable {
  public static final Object[] EMPTY_ARRAY = new Object[0];
  /**
   * Built with mutable false, so every mutator on this shared instance goes through ensureMutable.
   */
  public static final MutableObjectArrayList EMPTY_LIST = new MutableObjectArrayList(EMPTY_ARRAY, 0, false);
  public Object[] array;
  public int size;

  @Override
  public final boolean add(Object obj) {
    ensureMutable();
    int i = this.size;
    Object[] current = this.array;
    if (i == current.length) {
      // A full array grows, e.g. from 10 to 16; from 0 it grows to 1, so a zero-length backing can
      // still receive elements.
      this.array = Arrays.copyOf(current, (((current.length * 3) / 2) + 1));
    }
    Object[] backing = this.array;
    int index = this.size;
    this.size = index + 1;
    backing[index] = obj;
    this.modCount++;
    return true;
  }

  /**
   * The given array is used as the backing as-is, and size must not exceed its length.
   */
  public MutableObjectArrayList(Object[] backing, int size, boolean mutable) {
    this.mutable = mutable;
    this.array = backing;
    this.size = size;
  }

  @Override
  public final void add(int i, Object obj) {
    ensureMutable();
    if (i < 0 || i > this.size) {
      ErrorThrower.throwIndexOutOfBounds("Index:" + i + ", Size:" + this.size);
      return;
    }
    int next = i + 1;
    Object[] current = this.array;
    int length = current.length;
    int currentSize = this.size;
    // When there is spare capacity, the tail is shifted right by one in place.
    if (currentSize < length) {
      System.arraycopy(current, i, current, next, currentSize - i);
    } else {
      // A full array grows, e.g. size 4 inserting at 1 gives capacity 7, keeps element 0 and moves
      // elements 1 to 3 to slots 2 to 4.
      Object[] grown = new Object[((current.length * 3) / 2) + 1];
      System.arraycopy(current, 0, grown, 0, i);
      System.arraycopy(this.array, i, grown, next, this.size - i);
      this.array = grown;
    }
    this.array[i] = obj;
    this.size++;
    this.modCount++;
  }

  /**
   * Requires i to be at least size; the new list has capacity i, the same size and is mutable.
   */
  public final MutableObjectArrayList copyPrefix(int i) {
    if (i < this.size) {
      ErrorThrower.throwIllegalArgument();
      return null;
    }
    // copyOf pads with nulls past the old length, and i == 0 (only possible when size is 0) reuses
    // EMPTY_ARRAY.
    return new MutableObjectArrayList(i == 0 ? EMPTY_ARRAY : Arrays.copyOf(this.array, i), this.size, true);
  }

  public final void checkIndex(int i) {
    // Valid indices run from 0 to size - 1; capacity beyond size is not addressable.
    if (i < 0 || i >= this.size) {
      ErrorThrower.throwIndexOutOfBounds("Index:" + i + ", Size:" + this.size);
    }
  }

  @Override
  public final boolean equals(Object obj) {
    int count = this.size;
    if (obj != this) {
      if (!(obj instanceof List)) {
        return false;
      }
      if (!(obj instanceof RandomAccess)) {
        // Lists without RandomAccess are compared by the superclass instead of by index.
        return super.equals(obj);
      }
      List list = (List) obj;
      if (count != list.size()) {
        return false;
      }
      // Two instances of this class compare their arrays directly, without calling get.
      if (obj instanceof MutableObjectArrayList) {
        MutableObjectArrayList objectArrayList = (MutableObjectArrayList) obj;
        for (int j = 0; j < count; j++) {
          if (!this.array[j].equals(objectArrayList.array[j])) {
            return false;
          }
        }
        return true;
      }
      for (int j = 0; j < count; j++) {
        if (!this.array[j].equals(list.get(j))) {
          return false;
        }
      }
    }
    return true;
  }

  @Override
  public final Object get(int i) {
    checkIndex(i);
    return this.array[i];
  }

  @Override
  public final int hashCode() {
    int count = this.size;
    int hash = 1;
    for (int j = 0; j < count; j++) {
      Object obj = this.array[j];
      // Uses the List hash formula, e.g. a one-element list gives 31 + the element's hash.
      hash = (hash * 31) + obj.hashCode();
    }
    return hash;
  }

  @Override
  public final Object remove(int i) {
    ensureMutable();
    checkIndex(i);
    Object[] current = this.array;
    Object obj = current[i];
    int currentSize = this.size;
    // Removing the last element needs no shift.
    if (i < currentSize - 1) {
      System.arraycopy(current, i + 1, current, i, (currentSize - i) - 1);
    }
    this.size--;
    this.modCount++;
    return obj;
  }

  @Override
  public final Object set(int i, Object obj) {
    ensureMutable();
    checkIndex(i);
    Object[] current = this.array;
    Object previous = current[i];
    current[i] = obj;
    // Replacing an element also counts as a modification.
    this.modCount++;
    return previous;
  }

  @Override
  public final int size() {
    return this.size;
  }
}
