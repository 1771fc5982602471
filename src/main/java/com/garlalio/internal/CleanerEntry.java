package com.garlalio.internal;

import java.io.Closeable;
import java.lang.ref.PhantomReference;
import java.lang.ref.ReferenceQueue;

/**
 * Tracks one registered object; once it is unreachable the {@link CleanerThread} unlinks this
 * entry from its registry and runs the task.
 */
public final class CleanerEntry extends PhantomReference<Closeable> {
    public final CleanerRegistry registry;
    public final Runnable task;
    public CleanerEntry previous;
    public CleanerEntry next;

    public CleanerEntry(CleanerRegistry registry, Closeable referent, ReferenceQueue queue, Runnable task) {
        super(referent, queue);
        this.registry = registry;
        this.task = task;
    }

    /** Unlinks this entry from the registry's list, then runs the task. */
    public final void clean() {
        synchronized (registry) {
            if (previous != null) {
                previous.next = next;
            } else if (registry.head == this) {
                registry.head = next;
            }
            if (next != null) {
                next.previous = previous;
            }
            previous = null;
            next = null;
        }
        task.run();
    }
}
