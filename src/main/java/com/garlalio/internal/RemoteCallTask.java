package com.garlalio.internal;

import androidx.credentials.CredentialManagerCallback;

import android.os.CancellationSignal;

import androidx.car.app.IOnDoneCallback;
import androidx.car.app.utils.RemoteUtils;
import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;

import com.google.android.gms.tasks.OnFailureListener;

import java.util.concurrent.Executor;

public final class RemoteCallTask implements OnFailureListener, RemoteUtils.RemoteCall {
    public final int kind;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;

    public RemoteCallTask(Object arg1, Object arg2, Object arg3, int kind) {
        this.kind = kind;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }

    @Override
    public Object call() {
        return switch (this.kind) {
            case 1 -> RemoteUtils.e((IOnDoneCallback) this.arg1, this.arg2, (String) this.arg3);
            default -> RemoteUtils.b((IOnDoneCallback) this.arg1, (Throwable) this.arg2, (String) this.arg3);
        };
    }

    @Override
    public void onFailure(Exception exception) {
        CredentialProviderPlayServicesImpl.$r8$lambda$Z8tlc7Lp2cNhbHTy0dCxp0FF7rQ((CancellationSignal) this.arg1, (Executor) this.arg2, (CredentialManagerCallback) this.arg3, exception);
    }
}
