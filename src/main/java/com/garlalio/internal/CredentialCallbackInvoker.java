/*
 * Adapts a credential callback to a one-argument function that ignores its argument. Each
 * invocation may hand one result to the callback through the executor.
 */
package com.garlalio.internal;

import androidx.credentials.CredentialManagerCallback;

import android.os.CancellationSignal;


import java.util.concurrent.Executor;

public final class CredentialCallbackInvoker implements ActivityResultFunction {
    public final CancellationSignal cancellationSignal;
    public final Executor executor;
    public final CredentialManagerCallback callback;

    public CredentialCallbackInvoker(CancellationSignal cancellationSignal, Executor executor, CredentialManagerCallback callback) {
        this.cancellationSignal = cancellationSignal;
        this.executor = executor;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object obj) {
        CredentialManagerCallback callbackHolder = this.callback;
        // Signed out: unless the request was cancelled, the empty result goes out on the executor.
        if (!CancellationUtils.isCancelled(this.cancellationSignal)) {
            // Kind 0 makes ResultDelivery call onResult with its null result, so the callback
            // receives null rather than an error.
            this.executor.execute(new ResultDelivery(callbackHolder, null, 0));
        }
        // Returns null both when delivery is queued and when it is skipped.
        return null;
    }
}
