/*
 * Marker binder interface that adds no members to IInterface.
 */
package com.garlalio.internal;

import android.os.IInterface;

public interface CarInterface extends IInterface {
}
