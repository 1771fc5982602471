/*
 * Mutable holder that pairs a label string with a raw Map of values.
 */
package com.garlalio.internal;

import java.util.Map;

public final class LabelledMap {
    public String label;
    public Map values;
}
