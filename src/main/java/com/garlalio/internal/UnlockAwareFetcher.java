/*
 * Schedules HeartbeatCallable work on the given executor, but only while the device user is
 * unlocked. fetchWhenUnlocked returns the scheduled task, or a finished task holding an empty
 * string while the user is locked. prefetchIfUnlocked also needs a non-empty pendingTasks set, and
 * it starts its work without handing back the task.
 */
package com.garlalio.internal;

import android.content.Context;
import android.os.UserManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import com.google.firebase.inject.Provider;
import java.util.Set;
import java.util.concurrent.Executor;

public final class UnlockAwareFetcher implements HeartbeatSource, HeartbeatReporter {

    public final LazyHolder lazyProvider;
    public final Set pendingTasks;
    public final Executor executor;
    public final Provider storage;
    public final Context context;

    public UnlockAwareFetcher(Context context, String bannerHost, Set pendingTasks, Provider storage, Executor executor) {
        DeferredSupplier provider = new DeferredSupplier(1, context, bannerHost);
        this.lazyProvider = new LazyHolder(provider);
        this.pendingTasks = pendingTasks;
        this.executor = executor;
        this.storage = storage;
        this.context = context;
    }

    public final Task fetchWhenUnlocked() {
        if (!context.getSystemService(UserManager.class).isUserUnlocked()) {
            // While the user is locked, the caller gets an already-successful task with an empty
            // string, not a failed one.
            return Tasks.forResult("");
        }

        HeartbeatCallable callable = new HeartbeatCallable(this, 0);
        return Tasks.call(executor, callable);
    }

    public final void prefetchIfUnlocked() {
        // size() at or below zero means an empty set. Both early exits build a finished task that
        // nobody receives, so nothing runs.
        if (pendingTasks.size() <= 0) {
            Tasks.forResult(null);
            return;
        }

        if (!context.getSystemService(UserManager.class).isUserUnlocked()) {
            Tasks.forResult(null);
            return;
        }

        HeartbeatCallable callable = new HeartbeatCallable(this, 1);
        // The task is not returned, so failures inside the callable are not seen by this caller.
        Tasks.call(executor, callable);
    }
}
