package com.garlalio.internal;

import androidx.credentials.CredentialManagerCallback;

import android.os.CancellationSignal;

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;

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

    @Override
    public final Object invoke(Object obj) {
        CancellationSignal cancellationSignal = this.signal;
        Executor executor = this.executor;
        CredentialManagerCallback credentialCallback = this.callback;
        return CredentialProviderPlayServicesImpl.$r8$lambda$pdpGIYvPEfq_hpYnJSMZXGd3BSQ(cancellationSignal, executor, credentialCallback, (Boolean) obj);
    }
}
