package com.garlalio.internal;

import java.util.Iterator;

/** A lazily evaluated sequence of values. */
public interface ChildSequence {
    Iterator iterator();
}
