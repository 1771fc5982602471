/*
 * Contract for a connection to a remote service endpoint: starting, stopping and tracking the
 * connection, reporting its scopes, minimum version and features, obtaining the remote service for
 * a set of scopes, and handling sign-out.
 */
package com.garlalio.internal;

import com.google.android.gms.common.Feature;

import java.util.Set;

public interface ClientConnection {
    void connect(ConnectionReportCallback callback);

    Set getScopes();

    void disconnect(String reason);

    int getMinimumVersion();

    boolean requiresSignIn();

    Feature[] getAvailableFeatures();

    void disconnect();

    String getEndpointPackageName();

    void getRemoteService(CallbackInterface accountAccess, Set scopes);

    boolean isConnected();

    boolean isConnecting();

    void onSignOut(SignOutCallback callback);
}
