package com.garlalio.internal;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

/** A failed sign-in step: its status and the credential the backend handed back with it. */
public final class SignInFailure extends ApiException {
    public final Object credential;

    public SignInFailure(Status status, Object credential) {
        super(status);
        this.credential = credential;
    }
}
