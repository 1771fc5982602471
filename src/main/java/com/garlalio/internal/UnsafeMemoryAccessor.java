/*
 * Field accessor over sun.misc.Unsafe that stores doubles and floats as their raw long and int bit
 * patterns. Boolean reads and writes go to UnsafeAccess, which picks the big- or little-endian
 * helper by the platform's byte order.
 */
package com.garlalio.internal;

import sun.misc.Unsafe;

public final class UnsafeMemoryAccessor extends AbstractStreamWriter {
    public UnsafeMemoryAccessor(Unsafe unsafe) {
        super(unsafe);
    }

    @Override
    public final double getDouble(Object obj, long offset) {
        // putDouble and getDouble round-trip through the same 64 bits at offset, e.g. 1.0 is
        // stored as 0x3FF0000000000000.
        return Double.longBitsToDouble(((Unsafe) this.store).getLong(obj, offset));
    }

    @Override
    public final void putDouble(Object obj, long offset, double value) {
        ((Unsafe) this.store).putLong(obj, offset, Double.doubleToLongBits(value));
    }

    @Override
    public final float getFloat(Object obj, long offset) {
        // Floats use the same scheme with 32 bits, e.g. 1.0f is stored as 0x3F800000.
        return Float.intBitsToFloat(((Unsafe) this.store).getInt(obj, offset));
    }

    @Override
    public final void putFloat(Object obj, long offset, float value) {
        ((Unsafe) this.store).putInt(obj, offset, Float.floatToIntBits(value));
    }

    @Override
    public final boolean getBoolean(Object obj, long offset) {
        return UnsafeAccess.IS_BIG_ENDIAN ? UnsafeAccess.getBooleanBigEndian(obj, offset) : UnsafeAccess.getBooleanLittleEndian(obj, offset);
    }

    @Override
    public final void putBoolean(Object obj, long offset, boolean value) {
        if (UnsafeAccess.IS_BIG_ENDIAN) {
            UnsafeAccess.putBooleanBigEndian(obj, offset, value);
        } else {
            UnsafeAccess.putBooleanLittleEndian(obj, offset, value);
        }
    }
}
