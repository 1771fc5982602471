/*
 * Tracks registered CleanerEntry objects in a doubly linked list whose head is the newest entry,
 * and starts a CleanerThread on the first add. register builds an entry bound to the shared
 * reference queue and its cleanup task, then hands it to add. Both methods lock the registry first
 * and then the queue, so list changes and thread start-up never interleave.
 */
package com.garlalio.internal;

import java.io.Closeable;
import java.lang.ref.ReferenceQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class CleanerRegistry {
    public CleanerEntry head;
    public final ReferenceQueue referenceQueue = new ReferenceQueue();
    public CleanerThread cleanerThread;

    public final synchronized void add(CleanerEntry n) {
        synchronized (this.referenceQueue) {
            if (this.head == null) {
                this.head = n;
            } else {
                // The new entry is pushed at the front by linking it forward to the old head and
                // the old head back to it.
                n.next = this.head;
                this.head.previous = n;
                this.head = n;
            }
            // A thread is created and started only while none is recorded, so later adds reuse the
            // running one.
            if (this.cleanerThread == null) {
                Logger.getLogger(CleanerRegistry.class.getName()).log(Level.FINE, "Starting CleanerThread");
                this.cleanerThread = new CleanerThread(this);
                this.cleanerThread.start();
            }
        }
    }

    public final synchronized CleanerEntry register(Closeable c, Runnable task) {
        CleanerEntry n = new CleanerEntry(this, c, this.referenceQueue, task);
        add(n);
        return n;
    }

    public static final CleanerRegistry INSTANCE;

    static {
        CleanerRegistry cleanerRegistry = new CleanerRegistry();
        INSTANCE = cleanerRegistry;
    }
}
