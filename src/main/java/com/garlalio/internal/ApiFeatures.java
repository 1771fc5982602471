package com.garlalio.internal;

import com.google.android.gms.common.Feature;

/** The Play services features that the credential clients need on the device. */
public final class ApiFeatures {
    public static final Feature[] RESTORE_CREDENTIAL = {new Feature("auth_block_store_restore_credential", 1L)};
    public static final Feature[] IDENTITY_CREDENTIALS = {new Feature("identity_credentials", 1L)};

    private ApiFeatures() {
    }
}
