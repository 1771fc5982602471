package com.garlalio.internal;

import android.os.CancellationSignal;

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;

import java.util.concurrent.Executor;

public final class CredentialCallbackInvoker implements ActivityResultFunction {
    public final CancellationSignal cancellationSignal;
    public final Executor executor;
    public final CallbackHolder callback;

    public CredentialCallbackInvoker(CancellationSignal cancellationSignal, Executor executor, CallbackHolder callback) {
        this.cancellationSignal = cancellationSignal;
        this.executor = executor;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object obj) {
        CallbackHolder callbackHolder = this.callback;
        return CredentialProviderPlayServicesImpl.$r8$lambda$CkXA6uyZF5r3Uy4uE_kF2MrG3TY(this.cancellationSignal, this.executor, callbackHolder, (Void) obj);
    }
}
