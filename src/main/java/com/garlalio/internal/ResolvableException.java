package com.garlalio.internal;

public final class ResolvableException extends Exception {
    public final yi result;

    public ResolvableException(yi connectionResult) {
        // The condition checked is a nonzero errorCode together with a non-null resolution.
        m4.e(connectionResult.errorCode != 0 && connectionResult.resolution != null, "ResolvableConnectionException can only be created with a connection result containing a resolution.");
        this.result = connectionResult;
    }
}
