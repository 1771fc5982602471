/*
 * Handles cancellation for a data store's update queue. It runs the onCancel callback, closes the
 * queue channel with the cause, then repeatedly receives what is still buffered and fails each
 * pending update's continuation. Each pass compares the receive counter with the send count held
 * in the low 60 bits of sendersAndCloseStatus. It stops when the channel reports closed, when
 * nothing is left, or when a cell yields a failure marker. Each element received is a
 * ContinuationHolder, and its continuation is completed exceptionally.
 */
package com.garlalio.internal;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicLongFieldUpdater;

public final class CancelHandler extends ArityFunction2 implements ActivityResultFunction {
    public final ActivityResultFunction $onCancel;
    public final LicenseStorage $updateLock;

    public CancelHandler(ActivityResultFunction closeOnCompletion, LicenseStorage licenseStorage) {
        super(1);
        this.$onCancel = closeOnCompletion;
        this.$updateLock = licenseStorage;
    }

    @Override
    public final Object invoke(Object arg) {
        Throwable cause = (Throwable) arg;
        this.$onCancel.invoke(cause);
        ChannelImpl channelImpl = (ChannelImpl) this.$updateLock.queue;
        // The channel is closed with the same cause before draining begins.
        channelImpl.closeOrCancel(cause, false);
        UnitResult cancelResult;
        UnitResult unitResult;
        // Drain every pending update and fail it with the cancellation cause.
        do {
            Object result = SentinelHolder.guard;
            AtomicLongFieldUpdater receivers = ChannelImpl.receivers;
            long receiveIndex = receivers.get(channelImpl);
            AtomicLongFieldUpdater sendersAndCloseStatus = ChannelImpl.sendersAndCloseStatus;
            long sendersAndStatus = sendersAndCloseStatus.get(channelImpl);
            if (channelImpl.isClosed(sendersAndStatus, true)) {
                result = new ClosedState(channelImpl.closeCause());
            } else if (receiveIndex < (sendersAndStatus & 0xfffffffffffffffL)) {
                ChannelMarker marker = ChannelConstants.INTERRUPTED_RECEIVE;
                ChannelSegment segment = (ChannelSegment) ChannelImpl.receiveSegment.get(channelImpl);
                while (true) {
                    if (channelImpl.isClosed(sendersAndCloseStatus.get(channelImpl), true)) {
                        result = new ClosedState(channelImpl.closeCause());
                        break;
                    }
                    // Claims a cell index atomically; the segment id and cell position follow from
                    // it. For example, with a segment size of 32, index 70 is segment 2, cell 6.
                    long andIncrement = receivers.getAndIncrement(channelImpl);
                    long segmentSize = ChannelConstants.SEGMENT_SIZE;
                    long segmentId = andIncrement / segmentSize;
                    int cellIndex = (int) (andIncrement % segmentSize);
                    if (segment.id != segmentId) {
                        ChannelSegment found = channelImpl.findSegment(segmentId, segment);
                        // A null result means that segment is gone, so the loop claims the next
                        // index.
                        if (found == null) {
                            continue;
                        } else {
                            segment = found;
                        }
                    }
                    Object cellResult = channelImpl.updateCellReceive(segment, cellIndex, andIncrement, marker);
                    // SUSPEND means the cell held nothing ready; the marker's cleanup runs if it
                    // supports it, and the drain stops.
                    if (cellResult == ChannelConstants.SUSPEND) {
                        SegmentCleanup segmentCleanup = null;
                        if ((Object) marker instanceof SegmentCleanup) {
                            segmentCleanup = (SegmentCleanup) (Object) marker;
                        }
                        if (segmentCleanup != null) {
                            segmentCleanup.cleanup(segment, cellIndex);
                        }
                        channelImpl.onReceiveSuspended(andIncrement);
                        segment.onSlotCleaned();
                        break;
                    }
                    // FAILED means the cell was abandoned. The previous-segment link is cleaned
                    // only when the index is below the sender count, then the next index is tried.
                    if (cellResult == ChannelConstants.FAILED) {
                        if (andIncrement < channelImpl.sendersCount()) {
                            segment.cleanPrev();
                        }
                        continue;
                    }
                    if (cellResult != ChannelConstants.SUSPEND_NO_WAITER) {
                        segment.cleanPrev();
                        result = cellResult;
                        break;
                    }
                    ErrorThrower.throwIllegalState("unexpected");
                    result = null;
                    break;
                }
            }
            // A failure marker counts as no element, which ends the do-while.
            if (result instanceof FailureMarker) {
                result = null;
            }
            cancelResult = null;
            unitResult = UnitResult.INSTANCE;
            // A null cause is replaced by a CancellationException with a fixed message.
            if (result != null) {
                ((ContinuationHolder) result).continuation.completeExceptionally(cause == null
                        ? new CancellationException("DataStore scope was cancelled before updateData could complete")
                        : cause);
                cancelResult = unitResult;
            }
        } while (cancelResult != null);
        return unitResult;
    }
}
