package com.garlalio.internal;

import android.os.RemoteException;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

/** The pending result of one remote call: the call runs on a connected client; a failure sets a failed result. */
public abstract class PendingCall extends BasePendingResult<Result> {
    /** Results are delivered on the client's looper, or the main looper without a client. */
    protected PendingCall(GoogleApiClient client) {
        super(client);
    }

    /** Sets the failed result for status; a status that is a success is not a failure. */
    public final void fail(Status status) {
        if (status.isSuccess()) {
            throw new IllegalArgumentException("Failed result must not be success");
        }
        setResult(createFailedResult(status));
    }

    public abstract void doExecute(ClientConnection connection) throws RemoteException;
}
