package com.garlalio.internal;

import java.util.NoSuchElementException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicLongFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * A channel. Senders and receivers each take the next cell index from their own counter and meet
 * in that cell, so items come out in the order they went in. A sender whose cell lies less than
 * capacity past the receivers leaves its item there and goes on; a later one waits in the cell
 * until a receiver takes its item or the buffer reaches it. Cells live in ChannelSegments and
 * change under this channel's lock. The top four bits of sendersAndCloseStatus hold the close
 * status: 0 open, 2 closed, 3 cancelled.
 */
public class ChannelImpl {
    /** Stands for "no item", where null is an item. */
    public static final Object EMPTY_VALUE = new ChannelMarker("NO_RECEIVE_RESULT");
    public static final AtomicLongFieldUpdater sendersAndCloseStatus =
            AtomicLongFieldUpdater.newUpdater(ChannelImpl.class, "_sendersAndCloseStatus");
    public static final AtomicLongFieldUpdater receivers = AtomicLongFieldUpdater.newUpdater(ChannelImpl.class, "_receivers");
    public static final AtomicReferenceFieldUpdater receiveSegment =
            AtomicReferenceFieldUpdater.newUpdater(ChannelImpl.class, Object.class, "_receiveSegment");
    private static final long COUNTER_MASK = 0xfffffffffffffffL;
    private static final int SEGMENT_SIZE = ChannelConstants.SEGMENT_SIZE;
    public final int capacity;
    private volatile long _sendersAndCloseStatus;
    private volatile long _receivers;
    private volatile Object _receiveSegment;
    private ChannelSegment sendSegment;
    private Throwable closeCause;

    public ChannelImpl(int capacity) {
        this.capacity = capacity;
        ChannelSegment first = new ChannelSegment(this, 0, null);
        this._receiveSegment = first;
        this.sendSegment = first;
    }

    public final long sendersCount() {
        return this._sendersAndCloseStatus & COUNTER_MASK;
    }

    /** Whether status closes the channel to senders, or to receivers once no item is left. */
    public final boolean isClosed(long status, boolean forReceive) {
        long closeStatus = status >>> 60;
        if (closeStatus < 2) {
            return false;
        }
        return !forReceive || closeStatus == 3 || this._receivers >= (status & COUNTER_MASK);
    }

    /** The cause the channel was closed or cancelled with; null for a plain close. */
    public final Throwable closeCause() {
        return this.closeCause;
    }

    /** The receivers' segment with id, made when needed; the receive side moves on to it. */
    public final synchronized ChannelSegment findSegment(long id, ChannelSegment start) {
        ChannelSegment segment = segment(id, start);
        if (((ChannelSegment) this._receiveSegment).id < id) {
            this._receiveSegment = segment;
        }
        return segment;
    }

    /**
     * Receiver number r at cell index of segment: returns the item, or SUSPEND once waiter is
     * stored in the cell, SUSPEND_NO_WAITER when there is nothing yet and no waiter, or FAILED
     * when the cell is lost and the receiver must take another.
     */
    public final synchronized Object updateCellReceive(ChannelSegment segment, int index, long r, Object waiter) {
        Object state = segment.states[index];
        if (state == null && r >= sendersCount()) {
            if (waiter == null) {
                return ChannelConstants.SUSPEND_NO_WAITER;
            }
            segment.states[index] = waiter;
            return ChannelConstants.SUSPEND;
        }
        Object element = segment.elements[index];
        take(segment, index);
        expandBuffer(r);
        if (state == ChannelConstants.BUFFERED || state instanceof ResumeToken && ((ResumeToken) state).tryResumeWith(UnitResult.INSTANCE)) {
            return element;
        }
        if (state == null) {
            // Its sender has not written yet: it takes another cell.
            segment.states[index] = ChannelConstants.POISONED;
        }
        return ChannelConstants.FAILED;
    }

    /** Called when receiver r was left in its cell; cells are settled under the lock, so nothing is pending. */
    public final void onReceiveSuspended(long r) {
    }

    /** Sends element; returns Unit, or COROUTINE_SUSPENDED until a receiver or the buffer takes it. */
    public Object send(Object element, Continuation2 continuation) {
        ResumeToken token = new ResumeToken(1, DispatchUtil.intercept(continuation));
        while (true) {
            synchronized (this) {
                long status = sendersAndCloseStatus.getAndIncrement(this);
                if (isClosed(status, false)) {
                    throw closed(false);
                }
                long s = status & COUNTER_MASK;
                this.sendSegment = segment(s / SEGMENT_SIZE, this.sendSegment);
                ChannelSegment segment = this.sendSegment;
                int index = (int) (s % SEGMENT_SIZE);
                Object state = segment.states[index];
                if (state == null) {
                    segment.elements[index] = element;
                    if (s < this._receivers + this.capacity) {
                        segment.states[index] = ChannelConstants.BUFFERED;
                        return UnitResult.INSTANCE;
                    }
                    segment.states[index] = token;
                    token.onCancel(cause -> interrupt(segment, index, token, ChannelConstants.INTERRUPTED_SEND));
                    break;
                }
                // Else a receiver waits here, or gave the cell up.
                segment.states[index] = ChannelConstants.DONE;
                if (state instanceof ResumeToken && ((ResumeToken) state).tryResumeWith(element)) {
                    return UnitResult.INSTANCE;
                }
            }
        }
        return token.getResult();
    }

    /** Receives the next item; returns it, or COROUTINE_SUSPENDED until one comes. Throws once the channel is closed and empty. */
    public Object receive(Continuation2 continuation) {
        ResumeToken token = new ResumeToken(1, DispatchUtil.intercept(continuation));
        while (true) {
            synchronized (this) {
                if (isClosed(this._sendersAndCloseStatus, true)) {
                    throw closed(true);
                }
                long r = receivers.getAndIncrement(this);
                ChannelSegment segment = findSegment(r / SEGMENT_SIZE, (ChannelSegment) this._receiveSegment);
                int index = (int) (r % SEGMENT_SIZE);
                Object result = updateCellReceive(segment, index, r, token);
                if (result == ChannelConstants.SUSPEND) {
                    token.onCancel(cause -> interrupt(segment, index, token, ChannelConstants.INTERRUPTED_RECEIVE));
                    break;
                }
                if (result != ChannelConstants.FAILED) {
                    return result;
                }
            }
        }
        return token.getResult();
    }

    /**
     * Closes the channel, or with cancel also drops its items and fails every waiting sender.
     * Waiting receivers fail once no item is left for them. Returns false when it was closed before.
     */
    public boolean closeOrCancel(Throwable cause, boolean cancel) {
        synchronized (this) {
            long status = this._sendersAndCloseStatus;
            boolean first = status >>> 60 < 2;
            if (first) {
                this.closeCause = cause == null && cancel ? new CancellationException("Channel was cancelled") : cause;
            }
            long closeStatus = cancel ? 3 : Math.max(2, status >>> 60);
            while (!sendersAndCloseStatus.compareAndSet(this, status, (closeStatus << 60) | (status & COUNTER_MASK))) {
                status = this._sendersAndCloseStatus;
            }
            long senders = status & COUNTER_MASK;
            long from = cancel ? 0 : senders;
            for (ChannelSegment segment = (ChannelSegment) this._receiveSegment; segment != null; segment = segment.next) {
                for (int index = 0; index < SEGMENT_SIZE; index++) {
                    Object state = segment.states[index];
                    long cell = segment.id * SEGMENT_SIZE + index;
                    if (cell < from || !(state instanceof ResumeToken || state == ChannelConstants.BUFFERED)) {
                        continue;
                    }
                    take(segment, index);
                    if (state instanceof ResumeToken) {
                        // A receiver waits past the last sender, a sender below it.
                        ((ResumeToken) state).tryResumeWith(new FailureResult(closed(cell >= senders)));
                    }
                }
            }
            return first;
        }
    }

    /** Cancels the channel: its items are dropped and waiting senders and receivers fail. */
    public final void cancel(CancellationException cause) {
        closeOrCancel(cause, true);
    }

    /** What a receive throws on this closed channel. */
    public final RuntimeException receiveException() {
        return closed(true);
    }

    private ChannelSegment segment(long id, ChannelSegment start) {
        ChannelSegment segment = start;
        while (segment.id < id) {
            if (segment.next == null) {
                segment.next = new ChannelSegment(this, segment.id + 1, segment);
            }
            segment = segment.next;
        }
        return segment;
    }

    private void take(ChannelSegment segment, int index) {
        segment.states[index] = ChannelConstants.DONE;
        segment.elements[index] = null;
    }

    /** Receiver r passed its cell: the sender waiting at the cell that now enters the buffer goes on. */
    private void expandBuffer(long r) {
        long b = r + this.capacity;
        if (this.capacity == 0 || b >= sendersCount()) {
            return;
        }
        ChannelSegment segment = segment(b / SEGMENT_SIZE, (ChannelSegment) this._receiveSegment);
        int index = (int) (b % SEGMENT_SIZE);
        Object state = segment.states[index];
        if (state instanceof ResumeToken) {
            segment.states[index] = ChannelConstants.BUFFERED;
            if (!((ResumeToken) state).tryResumeWith(UnitResult.INSTANCE)) {
                take(segment, index);
            }
        }
    }

    private synchronized void interrupt(ChannelSegment segment, int index, ResumeToken token, ChannelMarker marker) {
        if (segment.states[index] == token) {
            segment.states[index] = marker;
            segment.elements[index] = null;
            segment.onSlotCleaned();
        }
    }

    private RuntimeException closed(boolean forReceive) {
        Throwable cause = this.closeCause;
        if (cause instanceof RuntimeException) {
            return (RuntimeException) cause;
        }
        RuntimeException closed = forReceive ? new NoSuchElementException("Channel was closed") : new IllegalStateException("Channel was closed");
        if (cause != null) {
            closed.initCause(cause);
        }
        return closed;
    }
}
