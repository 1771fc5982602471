/*
 * Declares an interface type that adds no methods to IInterface.
 */
package com.garlalio.internal;

import android.os.IInterface;

public interface RemoteCallbackInterface extends IInterface {
}
