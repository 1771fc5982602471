package com.garlalio.internal;

import com.google.android.gms.common.api.Status;

/** Told when a user's token was refreshed, or why refreshing it failed. */
public interface TokenRefreshListener {
    void onTokenRefreshed(TokenResponse token, AuthUser user);

    void onRefreshError(Status status);
}
