/*
 * ChildSequence with no elements, shared through the single INSTANCE; every iterator it returns is
 * already exhausted.
 */
package com.garlalio.internal;

import java.util.Iterator;

public final class EmptyIterable implements ChildSequence {
    public static final EmptyIterable INSTANCE = new EmptyIterable();

    @Override
    public final Iterator iterator() {
        return java.util.Collections.emptyIterator();
    }
}
