/*
 * Failed completion carrying a throwable and a flag, plus a volatile int _resumed$volatile changed
 * atomically through the shared RESUMED_UPDATER.
 */
package com.garlalio.internal;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class ResumeFailure extends CompletedExceptionally {
    public static final AtomicIntegerFieldUpdater RESUMED_UPDATER =
            AtomicIntegerFieldUpdater.newUpdater(ResumeFailure.class, "_resumed$volatile");
    private volatile int _resumed$volatile;

    public ResumeFailure(Throwable th, boolean z) {
        super(th, z);
    }
}
