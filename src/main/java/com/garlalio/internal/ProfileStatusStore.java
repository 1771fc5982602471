package com.garlalio.internal;

import android.content.Context;

import androidx.profileinstaller.ProfileVerifier;

/** The compilation-status file of the baseline profile, kept by androidx's ProfileVerifier. */
public final class ProfileStatusStore {
    private ProfileStatusStore() {
    }

    /**
     * Rewrites the status from the profile files on disk. justWritten tells that this call wrote the
     * current profile; the verifier's public entry finds that profile by its size, so it is not passed on.
     */
    public static void markInstalled(Context context, boolean justWritten) {
        ProfileVerifier.writeProfileVerification(context);
    }
}
