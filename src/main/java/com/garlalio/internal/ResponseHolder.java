package com.garlalio.internal;

import com.google.android.gms.common.api.Status;

/**
 * A pair of values from the sign-in backend (for a failure: its status and details). Used as a
 * forwarder, primary is the callback that the response goes to.
 */
public final class ResponseHolder {
    public final Object primary;
    public final Object secondary;

    public ResponseHolder(Object primary, Object secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    public void onTokenResponse(TokenResponse response) {
        ((AuthResponseCallback) primary).onTokenResponse(response);
    }

    public void onFailure(Status status) {
        ((AuthResponseCallback) primary).onFailure(status);
    }
}
