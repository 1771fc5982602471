/*
 * An exception that carries a failed ConnectionResult which has a resolution attached.
 */
package com.garlalio.internal;

import com.google.android.gms.common.ConnectionResult;

public final class ResolvableException extends Exception {
    public final ConnectionResult result;

    public ResolvableException(ConnectionResult connectionResult) {
        // checkArgument throws IllegalArgumentException before the field is set if the code is 0
        // (success) or the result has no resolution.
        com.google.android.gms.common.internal.Preconditions.checkArgument(connectionResult.getErrorCode() != 0 && connectionResult.getResolution() != null, "ResolvableConnectionException can only be created with a connection result containing a resolution.");
        this.result = connectionResult;
    }
}
