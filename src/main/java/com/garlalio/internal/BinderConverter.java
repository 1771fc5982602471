/*
 * Maps an IBinder to an object through convert and leaves the result type to the implementer.
 */
package com.garlalio.internal;

import android.os.IBinder;

public interface BinderConverter {
    Object convert(IBinder binder);
}
