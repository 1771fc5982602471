/*
 * A raw List subtype that adds no members, so implementations behave as a plain List.
 */
package com.garlalio.internal;

import java.util.List;

public interface ObjectList extends List {
}
