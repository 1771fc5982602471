package com.garlalio.internal;

import android.os.CancellationSignal;
import android.os.RemoteException;
import android.util.Log;

import androidx.car.app.FailureResponse;
import androidx.car.app.IOnDoneCallback;
import androidx.car.app.serialization.Bundleable;
import androidx.car.app.serialization.BundlerException;
import androidx.car.app.utils.RemoteUtils;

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
    public Object call() throws RemoteException {
        IOnDoneCallback callback = (IOnDoneCallback) this.arg1;
        String callName = (String) this.arg3;
        if (this.kind == 1) {
            // A response that cannot be serialized is reported to the host as a failure.
            try {
                callback.onSuccess(this.arg2 == null ? null : Bundleable.create(this.arg2));
            } catch (BundlerException e) {
                RemoteUtils.sendFailureResponseToHost(callback, callName, e);
                throw new IllegalStateException("Serialization failure in " + callName, e);
            }
        } else {
            try {
                callback.onFailure(Bundleable.create(new FailureResponse((Throwable) this.arg2)));
            } catch (BundlerException e) {
                Log.e("CarApp", "Serialization failure in " + callName, e);
            }
        }
        return null;
    }

    @Override
    public void onFailure(Exception exception) {
        // Sign-out failed: unless the request was cancelled, the error goes out on the executor.
        if (!CancellationUtils.isCancelled((CancellationSignal) this.arg1)) {
            ((Executor) this.arg2).execute(new TaskDispatcher(25, this.arg3, exception));
        }
    }
}
