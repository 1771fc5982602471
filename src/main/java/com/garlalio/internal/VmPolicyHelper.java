package com.garlalio.internal;

import android.os.StrictMode;

/** StrictMode VM-policy changes for binding to Play services. */
public final class VmPolicyHelper {
    private VmPolicyHelper() {
    }

    /** API 31+: the bind intent comes from another app, so the policy must permit launching it. */
    public static StrictMode.VmPolicy.Builder wrap(StrictMode.VmPolicy.Builder builder) {
        return builder.permitUnsafeIntentLaunch();
    }
}
