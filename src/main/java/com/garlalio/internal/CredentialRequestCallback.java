/*
 * Callback that, when invoked, hands an empty result to a credential manager callback on the given
 * executor, skipping delivery once the cancellation signal has fired.
 */
package com.garlalio.internal;

import androidx.credentials.CredentialManagerCallback;

import android.os.CancellationSignal;


import java.util.concurrent.Executor;

public final class CredentialRequestCallback implements Dispatcher2 {
    public final CancellationSignal signal;
    public final Executor executor;
    public final CredentialManagerCallback callback;

    public CredentialRequestCallback(CancellationSignal cancellationSignal, Executor executor, CredentialManagerCallback callback) {
        this.signal = cancellationSignal;
        this.executor = executor;
        this.callback = callback;
    }

    /**
     * The argument is ignored and null is always returned; the only effect is the possible
     * executor task.
     */
    @Override
    public final Object invoke(Object obj) {
        CancellationSignal cancellationSignal = this.signal;
        Executor executor = this.executor;
        CredentialManagerCallback credentialCallback = this.callback;
        // Restore credential cleared: unless the request was cancelled, the empty result goes out on
        // the executor.
        if (!CancellationUtils.isCancelled(cancellationSignal)) {
            executor.execute(new ResultDelivery(credentialCallback, null, 0));
        }
        return null;
    }
}
