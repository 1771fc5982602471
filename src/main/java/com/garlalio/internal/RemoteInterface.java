/*
 * Binder IInterface subtype that declares nothing of its own, so implementers supply only
 * asBinder().
 */
package com.garlalio.internal;

import android.os.IInterface;

public interface RemoteInterface extends IInterface {
}
