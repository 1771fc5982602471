package com.garlalio.internal;

public final class FidoDefaults {
    static {
        int m = ClientConstants.clientVersion;
        Object[] info = ApiFeatures.features;
        new ApiFeature("FIDO");
    }

    public static final ActivityCommandHandler FIDO_FLAG = new ActivityCommandHandler(Boolean.FALSE);
}
