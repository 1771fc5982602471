/*
 * An observer that closes the sign-in hub once data arrives. onChanged sets delivered, passes the
 * hub activity's i and j fields to setResult and finishes it.
 */
package com.garlalio.internal;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

public final class SignInResultCallback implements DataObserver {
    public final DiagnosticsStore activity;
    public boolean delivered;

    public SignInResultCallback(DataLoader loader, DiagnosticsStore state) {
        this.delivered = false;
        this.activity = state;
    }

    @Override
    public final void onChanged(Object obj) {
        this.delivered = true;
        // The hubActivity field must hold a SignInHubActivity, or this cast throws
        // ClassCastException.
        SignInHubActivity signInHubActivity = (SignInHubActivity) this.activity.hubActivity;
        signInHubActivity.setResult(signInHubActivity.i, signInHubActivity.j);
        signInHubActivity.finish();
    }

    @Override
    public final String toString() {
        return this.activity.toString();
    }
}
