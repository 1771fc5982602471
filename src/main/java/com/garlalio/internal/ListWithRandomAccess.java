/*
 * Combines the raw List type with the RandomAccess marker for fast indexed access.
 */
package com.garlalio.internal;

import java.util.List;
import java.util.RandomAccess;

public interface ListWithRandomAccess extends List, RandomAccess {
}
