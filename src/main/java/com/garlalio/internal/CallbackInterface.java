/*
 * Marker binder interface that adds no methods beyond IInterface.
 */
package com.garlalio.internal;

import android.os.IInterface;

public interface CallbackInterface extends IInterface {
}
