package com.garlalio.internal;

/**
 * The arrays of a hash-ordered set: hashes[0..size) ascending, keys[i] the element whose hash is
 * hashes[i]. CarViewPrefs.findValueIndex searches them.
 */
public class HashTable {
    public int[] hashes = new int[0];
    public Object[] keys = new Object[0];
    public int size;
}
