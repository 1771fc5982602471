/*
 * A mutable holder pairing a DelegatingLogger with an argument array and an index.
 */
package com.garlalio.internal;

public final class InvocationRecord {
    public DelegatingLogger handler;
    public Object[] args;
    public int index;
}
