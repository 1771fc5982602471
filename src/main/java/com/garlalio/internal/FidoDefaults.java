/*
 * Static setup reads client constants and features and creates a FIDO ApiFeature; FIDO_FLAG holds
 * FALSE.
 */
package com.garlalio.internal;

public final class FidoDefaults {
    static {
        int m = ClientConstants.clientVersion;
        Object[] info = ApiFeatures.features;
        new ApiFeature("FIDO");
    }

    public static final FutureHolder FIDO_FLAG = new FutureHolder(Boolean.FALSE);
}
