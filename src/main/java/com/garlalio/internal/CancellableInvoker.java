/*
 * Kotlin function callback that ignores its argument and forwards a null result to a credential
 * callback on the given executor, unless the cancellation signal is set. It returns the unit value
 * either way.
 */
package com.garlalio.internal;

import androidx.credentials.CredentialManagerCallback;

import android.os.CancellationSignal;

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;

import java.util.concurrent.Executor;

import kotlin.jvm.functions.Function1;

public final class CancellableInvoker implements Function1<Object, Object> {
    public final CancellationSignal signal;
    public final Executor executor;
    public final CredentialManagerCallback callbackWrapper;

    public CancellableInvoker(CancellationSignal signal, Executor executor, CredentialManagerCallback callbackWrapper) {
        this.signal = signal;
        this.executor = executor;
        this.callbackWrapper = callbackWrapper;
    }

    @Override
    public final Object invoke(Object obj) {
        CredentialManagerCallback callbackWrapper = this.callbackWrapper;
        // The sign-out finished: the caller hears of it on its executor, unless it cancelled.
        if (!CancellationUtils.isCancelled(this.signal)) {
            // The result is posted to the executor, not delivered on the invoking thread, and a
            // cancelled request gets no callback at all.
            this.executor.execute(() -> callbackWrapper.onResult(null));
        }
        return UnitResult.INSTANCE;
    }
}
