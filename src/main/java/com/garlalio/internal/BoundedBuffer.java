/*
 * A LockFreeListNode subclass holding a capacity fixed at construction.
 */
package com.garlalio.internal;

public final class BoundedBuffer extends LockFreeListNode {
    public final int capacity;

    public BoundedBuffer(int capacity) {
        this.capacity = capacity;
    }
}
