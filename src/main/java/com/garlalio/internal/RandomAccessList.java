/*
 * Combines List with the RandomAccess marker, which marks fast indexed access.
 */
package com.garlalio.internal;

import java.util.List;
import java.util.RandomAccess;

public interface RandomAccessList<E> extends List<E>, RandomAccess {
}
