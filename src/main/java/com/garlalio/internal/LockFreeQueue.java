/*
 * Implements a lock-free queue of Runnables over a chain of QueueCore segments, starting with a
 * capacity-8 core. Each operation works on the current core; when the core says it is frozen or
 * full, the operation swings _cur$volatile to core.next() with compare-and-set and retries.
 * Several threads can add, remove and close concurrently without locks.
 */
package com.garlalio.internal;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public class LockFreeQueue {
    public static final AtomicReferenceFieldUpdater curUpdater =
            AtomicReferenceFieldUpdater.newUpdater(LockFreeQueue.class, Object.class, "_cur$volatile");
    private volatile Object _cur$volatile = new QueueCore(8, false);

    public final boolean addLast(Runnable runnable) {
        while (true) {
            AtomicReferenceFieldUpdater updater = LockFreeQueue.curUpdater;
            QueueCore core = (QueueCore) updater.get(this);
            // Any other result falls through to continue and retries with the current core.
            int result = core.addLast(runnable);
            // 0: added, 1: move on to the next core, 2: rejected
            if (result == 0) {
                return true;
            }
            if (result != 1) {
                if (result != 2) {
                    continue;
                }
                return false;
            }
            QueueCore next = core.next();
            // Spins until either this thread installs the successor or another thread has already
            // moved past this core; either way the outer loop retries on the new core.
            while (!updater.compareAndSet(this, core, next) && updater.get(this) == core) {}
        }
    }

    public final void close() {
        while (true) {
            AtomicReferenceFieldUpdater updater = LockFreeQueue.curUpdater;
            QueueCore core = (QueueCore) updater.get(this);
            // close reports success once the current core accepts it; otherwise the core was
            // frozen and the close moves to its successor.
            if (core.close()) {
                return;
            }
            QueueCore next = core.next();
            while (!updater.compareAndSet(this, core, next) && updater.get(this) == core) {}
        }
    }

    public final int size() {
        QueueCore core = (QueueCore) curUpdater.get(this);
        long state = QueueCore.stateUpdater.get(core);
        // Tail index in bits 30..59, head index in bits 0..29
        return (int) ((state & 0xfffffffc0000000L) >> 30) - (int) (0x3fffffffL & state) & 0x3fffffff;
    }

    public final Object removeFirstOrNull() {
        while (true) {
            AtomicReferenceFieldUpdater updater = LockFreeQueue.curUpdater;
            QueueCore core = (QueueCore) updater.get(this);
            Object result = core.removeFirstOrNull();
            // FROZEN means this core was superseded, not that the queue is empty; an empty queue
            // returns null.
            if (result != QueueCore.FROZEN) {
                return result;
            }
            QueueCore next = core.next();
            while (!updater.compareAndSet(this, core, next) && updater.get(this) == core) {}
        }
    }
}
