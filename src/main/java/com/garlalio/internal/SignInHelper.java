package com.garlalio.internal;

import android.content.Context;

import com.google.android.gms.common.logging.Logger;

import java.util.Iterator;
import java.util.Set;

public abstract class SignInHelper {
    public static final Logger LOG = new Logger("GoogleSignInCommon");

    /**
     * Clears stored sign-in preferences. ApiClientHub is cleared only when there are no pending
     * results; any pending result ends in ErrorThrower.throwUnsupported.
     */
    public static void clearSignInState(Context context) {
        AuthCallback.getInstance(context).clearPreferences();
        Set set = ApiResultDispatcher.pendingResults;
        // Acquires the set's monitor once before iterating it.
        synchronized (set) {
        }
        Iterator iterator = set.iterator();
        if (!iterator.hasNext()) {
            ApiClientHub.clear();
            return;
        }
        ((ApiResultDispatcher) iterator.next()).getClass();
        ErrorThrower.throwUnsupported();
    }
}
