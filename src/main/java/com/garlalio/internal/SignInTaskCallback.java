package com.garlalio.internal;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.CancellationSignal;

import kotlin.jvm.functions.Function1;

/**
 * Kind 2: the sign-in intent arrived for a GetCredentialHandler; unless the request was cancelled,
 * it opens the account chooser, and a failure to open it goes to the caller as an unknown error.
 */
public final class SignInTaskCallback implements Function1<Object, Object> {
    public final int kind;
    public final CancellationSignal signal;
    public final GetCredentialHandler handler;

    public SignInTaskCallback(int kind, CancellationSignal signal, GetCredentialHandler handler) {
        this.kind = kind;
        this.signal = signal;
        this.handler = handler;
    }

    @Override
    public Object invoke(Object result) {
        if (CancellationUtils.isCancelled(signal)) {
            return UnitResult.INSTANCE;
        }
        try {
            handler.context.startIntentSender(((PendingIntent) result).getIntentSender(), null,
                    Intent.FLAG_ACTIVITY_NEW_TASK, Intent.FLAG_ACTIVITY_NEW_TASK, 0);
        } catch (Exception e) {
            handler.getExecutor().execute(new TaskDispatcher(24, handler,
                    new CredentialException("Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context.", 2)));
        }
        return UnitResult.INSTANCE;
    }
}
