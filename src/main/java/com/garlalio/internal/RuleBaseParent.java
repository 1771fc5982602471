package com.garlalio.internal;

import android.os.DeadObjectException;

import com.google.android.gms.common.api.Status;

/**
 * One call queued for an API client's connection (MatchContext): how it runs there and how it
 * fails. type tells the kinds of call apart.
 */
public abstract class RuleBaseParent {
    public final int type;

    public RuleBaseParent(int type) {
        this.type = type;
    }

    public abstract void reportStatus(Status status);

    public abstract void reportException(Exception exception);

    public abstract void execute(MatchContext matchContext) throws DeadObjectException;

    /** Records the call's result in the registry, which drops it once the result is set. */
    public abstract void setCachedResult(ResultRegistry registry, boolean value);
}
