/*
 * Bridges a remote call to a PendingCall. execute runs the call on the matched connection, and
 * failures are turned into a Status passed to fail: code 8 for remote errors and 10 for runtime
 * exceptions.
 */
package com.garlalio.internal;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

import java.util.Map;

public final class ResultCallbackAdapter extends RuleBaseParent {
    public final PendingCall completionSource;

    public ResultCallbackAdapter(PendingCall completionSource) {
        super(1);
        this.completionSource = completionSource;
    }

    @Override
    public final void reportStatus(Status status) {
        // An IllegalStateException from fail is ignored, so reporting never throws it.
        try {
            this.completionSource.fail(status);
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public final void reportException(Exception exception) {
        // Status code 10 carries text that MathUtil.concatThree builds from the exception's simple
        // class name, a colon separator and its message.
        Status status = new Status(10, MathUtil.concatThree(exception.getClass().getSimpleName(), ": ", exception.getLocalizedMessage()));
        try {
            this.completionSource.fail(status);
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public final void execute(MatchContext matchContext) throws DeadObjectException {
        try {
            PendingCall pendingCall = this.completionSource;
            ClientConnection connection = matchContext.connection;
            try {
                pendingCall.doExecute(connection);
            } catch (DeadObjectException e) {
                pendingCall.fail(new Status(8, e.getLocalizedMessage()));
                throw e;
            } catch (RemoteException e) {
                pendingCall.fail(new Status(8, e.getLocalizedMessage()));
            }
        } catch (RuntimeException e) {
            // Runtime failures from the call become a code 10 status through reportException.
            reportException(e);
        }
    }

    @Override
    public final void setCachedResult(ResultRegistry registry, boolean value) {
        Boolean bool = Boolean.valueOf(value);
        Map map = registry.pendingTasks;
        BasePendingResult basePendingResult = this.completionSource;
        // The pending result is stored in the registry together with the boolean, and a
        // RegistryRelease status listener is attached to it.
        map.put(basePendingResult, bool);
        basePendingResult.addStatusListener(new RegistryRelease(registry, basePendingResult));
    }
}
