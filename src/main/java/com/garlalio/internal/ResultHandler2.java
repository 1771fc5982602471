/*
 * Handler that dispatches two kinds of message on its looper: what 1 delivers a Result to a
 * ResultCallback, and what 2 forces a pending result to fail with a timeout status.
 */
package com.garlalio.internal;

import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

public final class ResultHandler2 extends ClientHandlerBase {
    @Override
    public final void handleMessage(Message message) {
        int identifier = message.what;
        switch (identifier) {
            case 1:
                // obj must be a Pair of the callback and the Result; anything else fails here with
                // ClassCastException.
                Pair pair = (Pair) message.obj;
                ResultCallback listener = (ResultCallback) pair.first;
                Result result = (Result) pair.second;
                listener.onResult(result);
                break;
            case 2:
                ((BasePendingResult) message.obj).forceFailureUnlessReady(Status.RESULT_TIMEOUT);
                break;
            default:
                new Exception();
        }
    }

    /**
     * The looper passed to the base class decides which thread handleMessage runs on.
     */
    public ResultHandler2(Looper looper, int i) {
        super(looper, i);
    }
}
