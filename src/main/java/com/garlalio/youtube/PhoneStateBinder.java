/*
 * Binder that tells one shell-uid caller whether the keyguard is unlocked. The constructor fixes
 * the expected process id, and isPhoneUnlocked rejects any other uid or pid before querying
 * KeyguardManager with the caller identity cleared.
 */
package com.garlalio.youtube;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Binder;

import com.garlalio.internal.ErrorFormatter;

public final class PhoneStateBinder extends ILauncherPhoneState.Stub {
    public final Context context;
    public final int phonePid;

    public PhoneStateBinder(final Context service, final int pid) {
        context = service;
        phonePid = pid;
    }

    @Override
    public final boolean isPhoneUnlocked() {
        // Only the shell uid (2000) from the expected process may ask
        if (Binder.getCallingUid() != 2000
                || Binder.getCallingPid() != phonePid) {
            throw new SecurityException("Wrong session owner");
        }

        // Identity is restored even when the keyguard query fails. Failures are rethrown as
        // IllegalStateException with the cause described.
        final long identity = Binder.clearCallingIdentity();
        final boolean locked;
        try {
            try {
                final KeyguardManager manager = context.getSystemService(KeyguardManager.class);
                if (manager == null) {
                    throw new IllegalStateException("Keyguard check unavailable");
                }
                locked = manager.isKeyguardLocked();
            } catch (RuntimeException error) {
                throw new IllegalStateException("Keyguard check unavailable"
                        + "\n" + ErrorFormatter.describeThrowable(error), error);
            }
        } finally {
            Binder.restoreCallingIdentity(identity);
        }

        return !locked;
    }
}
