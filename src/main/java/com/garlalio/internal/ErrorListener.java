/*
 * A callback that receives the Throwable of a failed operation.
 */
package com.garlalio.internal;

public interface ErrorListener extends MarkerType {
    void onError(Throwable th);
}
