package com.garlalio.internal;

import java.util.concurrent.atomic.AtomicLongFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * One ring segment of a {@link LockFreeQueue}. The state long holds the head index in bits 0..29,
 * the tail index in bits 30..59, a frozen flag in bit 60 and a closed flag in bit 61. A full or
 * frozen segment is copied into a next one of twice the capacity.
 */
public final class QueueCore {
    public static final int ADD_SUCCESS = 0;
    public static final int ADD_FROZEN = 1;
    public static final int ADD_CLOSED = 2;
    public static final Object FROZEN = new OutputPrefixType("REMOVE_FROZEN");
    private static final long HEAD_MASK = 0x3fffffffL;
    private static final long TAIL_MASK = HEAD_MASK << 30;
    private static final long FROZEN_MASK = 1L << 60;
    private static final long CLOSED_MASK = 1L << 61;
    private static final int MIN_ADD_SPIN_CAPACITY = 1024;

    public static final AtomicReferenceFieldUpdater nextUpdater =
            AtomicReferenceFieldUpdater.newUpdater(QueueCore.class, Object.class, "_next$volatile");
    public static final AtomicLongFieldUpdater stateUpdater =
            AtomicLongFieldUpdater.newUpdater(QueueCore.class, "_state$volatile");
    private volatile Object _next$volatile;
    private volatile long _state$volatile;
    public final int capacity;
    public final boolean singleConsumer;
    public final int mask;
    public final AtomicReferenceArray<Object> array;

    public QueueCore(int capacity, boolean singleConsumer) {
        this.capacity = capacity;
        this.singleConsumer = singleConsumer;
        this.mask = capacity - 1;
        this.array = new AtomicReferenceArray<>(capacity);
        if (mask > HEAD_MASK || (capacity & mask) != 0) {
            throw new IllegalStateException("Capacity must be a power of two up to 2^30");
        }
    }

    /** Marks the segment closed; false when it is already frozen and the caller must go on. */
    public final boolean close() {
        while (true) {
            long state = stateUpdater.get(this);
            if ((state & CLOSED_MASK) != 0) {
                return true;
            }
            if ((state & FROZEN_MASK) != 0) {
                return false;
            }
            if (stateUpdater.compareAndSet(this, state, state | CLOSED_MASK)) {
                return true;
            }
        }
    }

    public final int addLast(Object element) {
        while (true) {
            long state = stateUpdater.get(this);
            if ((state & (CLOSED_MASK | FROZEN_MASK)) != 0) {
                return (state & CLOSED_MASK) != 0 ? ADD_CLOSED : ADD_FROZEN;
            }
            int head = (int) (state & HEAD_MASK);
            int tail = (int) ((state & TAIL_MASK) >> 30);
            // Full when the tail would reach the head; a small multi-consumer segment also
            // freezes at half fill so that slow consumers cannot make producers spin.
            if (((tail + 2) & mask) == (head & mask)) {
                return ADD_FROZEN;
            }
            if (!singleConsumer && array.get(tail & mask) != null) {
                if (capacity < MIN_ADD_SPIN_CAPACITY || ((tail - head) & HEAD_MASK) > (capacity >> 1)) {
                    return ADD_FROZEN;
                }
                continue;
            }
            long newState = (state & ~TAIL_MASK) | (((tail + 1) & HEAD_MASK) << 30);
            if (stateUpdater.compareAndSet(this, state, newState)) {
                array.set(tail & mask, element);
                QueueCore cur = this;
                // A freeze that raced with this add copies the segment; put the element there too.
                while ((stateUpdater.get(cur) & FROZEN_MASK) != 0) {
                    cur = cur.next().fillPlaceholder(tail, element);
                    if (cur == null) {
                        break;
                    }
                }
                return ADD_SUCCESS;
            }
        }
    }

    private QueueCore fillPlaceholder(int index, Object element) {
        Object old = array.get(index & mask);
        if (old instanceof Placeholder && ((Placeholder) old).index == index) {
            array.set(index & mask, element);
            return this;
        }
        return null;
    }

    public final Object removeFirstOrNull() {
        while (true) {
            long state = stateUpdater.get(this);
            if ((state & FROZEN_MASK) != 0) {
                return FROZEN;
            }
            int head = (int) (state & HEAD_MASK);
            int tail = (int) ((state & TAIL_MASK) >> 30);
            if ((tail & mask) == (head & mask)) {
                return null;
            }
            Object element = array.get(head & mask);
            if (element == null) {
                // The producer has moved the tail but not yet stored the element.
                if (singleConsumer) {
                    return null;
                }
                continue;
            }
            if (element instanceof Placeholder) {
                return null;
            }
            int newHead = (head + 1) & (int) HEAD_MASK;
            if (stateUpdater.compareAndSet(this, state, (state & ~HEAD_MASK) | newHead)) {
                array.set(head & mask, null);
                return element;
            }
            if (singleConsumer) {
                // Only a freeze can have changed the state under a single consumer.
                QueueCore cur = this;
                while (true) {
                    cur = cur.removeSlowPath(newHead);
                    if (cur == null) {
                        return element;
                    }
                }
            }
        }
    }

    private QueueCore removeSlowPath(int newHead) {
        while (true) {
            long state = stateUpdater.get(this);
            int head = (int) (state & HEAD_MASK);
            if ((state & FROZEN_MASK) != 0) {
                return next();
            }
            if (stateUpdater.compareAndSet(this, state, (state & ~HEAD_MASK) | newHead)) {
                array.set(head & mask, null);
                return null;
            }
        }
    }

    /** Freezes this segment and returns its copy, making the copy first if no thread has. */
    public final QueueCore next() {
        long state;
        while (true) {
            state = stateUpdater.get(this);
            if ((state & FROZEN_MASK) != 0 || stateUpdater.compareAndSet(this, state, state | FROZEN_MASK)) {
                state |= FROZEN_MASK;
                break;
            }
        }
        while (true) {
            QueueCore next = (QueueCore) nextUpdater.get(this);
            if (next != null) {
                return next;
            }
            nextUpdater.compareAndSet(this, null, allocateNextCopy(state));
        }
    }

    private QueueCore allocateNextCopy(long state) {
        QueueCore next = new QueueCore(capacity * 2, singleConsumer);
        int head = (int) (state & HEAD_MASK);
        int tail = (int) ((state & TAIL_MASK) >> 30);
        for (int index = head; (index & mask) != (tail & mask); index++) {
            Object value = array.get(index & mask);
            next.array.set(index & next.mask, value != null ? value : new Placeholder(index));
        }
        stateUpdater.set(next, state & ~FROZEN_MASK);
        return next;
    }

    /** Stands in a copied slot whose element the producer has not stored yet. */
    private static final class Placeholder {
        final int index;

        Placeholder(int index) {
            this.index = index;
        }
    }
}
