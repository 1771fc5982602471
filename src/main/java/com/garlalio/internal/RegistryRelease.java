package com.garlalio.internal;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

/** Drops a pending result from its {@link ResultRegistry} once the result is set. */
public final class RegistryRelease implements PendingResult.StatusListener {
    private final ResultRegistry registry;
    private final BasePendingResult pendingResult;

    public RegistryRelease(ResultRegistry registry, BasePendingResult pendingResult) {
        this.registry = registry;
        this.pendingResult = pendingResult;
    }

    @Override
    public void onComplete(Status status) {
        registry.pendingTasks.remove(pendingResult);
    }
}
