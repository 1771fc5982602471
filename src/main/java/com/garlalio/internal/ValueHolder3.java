/*
 * A mutable record of a timestamp, a type, a value and flags, with flags starting at zero.
 */
package com.garlalio.internal;

public final class ValueHolder3 {
    public long timestamp;
    public int type;
    public Object value;
    public int flags = 0;
}
