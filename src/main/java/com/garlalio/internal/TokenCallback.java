package com.garlalio.internal;

import com.google.android.gms.common.api.Status;

/** Receives the tokens of a completed sign-in step, or the status it failed with. */
public interface TokenCallback {
    void onToken(TokenInfo token);

    void reportError(Status status);
}
