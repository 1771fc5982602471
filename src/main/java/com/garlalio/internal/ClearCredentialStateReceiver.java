/*
 * Callback for the platform's clear-credential-state request: a result is cast to Void, and an
 * error must be a ClearCredentialStateException or the cast throws ClassCastException.
 */
package com.garlalio.internal;

import android.credentials.ClearCredentialStateException;
import android.os.OutcomeReceiver;

import androidx.credentials.exceptions.ClearCredentialUnknownException;

public final class ClearCredentialStateReceiver implements OutcomeReceiver {
    @Override // android.os.OutcomeReceiver
    public final void onError(Throwable th) {
        ((ClearCredentialStateException) th).getClass();
        new ClearCredentialUnknownException(null);
    }

    @Override // android.os.OutcomeReceiver
    public final void onResult(Object obj) {
        Void result = (Void) obj;
    }
}
