package com.garlalio.internal;

import androidx.credentials.CredentialManagerCallback;

import android.os.CancellationSignal;

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;

import java.util.concurrent.Executor;

public final class CancellableInvoker implements ResultFunction {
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
        ResultWrapper result = (ResultWrapper) obj;
        return CredentialProviderPlayServicesImpl.$r8$lambda$nLqf08e3fIgSrrhjRatjutfw5fE(this.signal, this.executor, callbackWrapper, result);
    }
}
