package com.garlalio.internal;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.GoogleApiManager;
import com.google.android.gms.common.logging.Logger;

import java.util.Iterator;
import java.util.Set;

public abstract class SignInHelper {
    public static final Logger LOG = new Logger("GoogleSignInCommon");

    /**
     * Clears stored sign-in preferences. Play services' API manager is told of the sign-out only
     * when no API client exists; any client ends in ErrorThrower.throwUnsupported.
     */
    public static void clearSignInState(Context context) {
        AuthCallback.getInstance(context).clearPreferences();
        Set set = GoogleApiClient.getAllClients();
        // Acquires the set's monitor once before iterating it.
        synchronized (set) {
        }
        Iterator iterator = set.iterator();
        if (!iterator.hasNext()) {
            GoogleApiManager.reportSignOut();
            return;
        }
        ((GoogleApiClient) iterator.next()).getClass();
        ErrorThrower.throwUnsupported();
    }
}
