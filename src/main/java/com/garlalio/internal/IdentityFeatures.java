package com.garlalio.internal;

import com.google.android.gms.common.Feature;

/** The Play services features of the identity sign-in service. */
public final class IdentityFeatures {
    public static final Feature SIGN_IN_INTENT = new Feature("auth_api_credentials_get_sign_in_intent", 6L);
    public static final Feature[] ALL = {SIGN_IN_INTENT};

    private IdentityFeatures() {
    }
}
