package com.garlalio.internal;

/**
 * A request launched for a result: the module that launched it and its request code.
 */
public final class PendingRequest {
    public final String featureName;
    public final int requestCode;

    public PendingRequest(String featureName, int requestCode) {
        this.featureName = featureName;
        this.requestCode = requestCode;
    }
}
