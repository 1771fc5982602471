package com.garlalio.internal;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

/**
 * One call to the sign-in backend. The response callback stores what came back and calls
 * dispatchResult, which must end in success or {@link #fail}; responseType says which answer the
 * call expects (1 a token, 2 a token with user info, 8 no answer at all).
 */
public abstract class AuthOperation {
    public final int responseType;
    public boolean completed;
    public TokenResponse tokenResponse;
    public AbstractSafeParcelable confirmationResponse;
    public AbstractSafeParcelable userInfo;
    public AbstractSafeParcelable failureDetails;
    public ResponseHolder pendingSecondFactor;
    public TokenRefreshListener statusListener;
    public Status failure;

    protected AuthOperation(int responseType) {
        this.responseType = responseType;
    }

    public abstract void dispatchResult();

    public void fail(Status status) {
        completed = true;
        failure = status;
    }
}
