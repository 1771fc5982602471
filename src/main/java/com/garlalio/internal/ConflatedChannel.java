/*
 * Makes room before each send: under the channel's monitor, while the channel is open and the
 * buffered count reaches capacity, it advances the receive counter past the oldest cell, then
 * hands off to the ordinary send.
 */
package com.garlalio.internal;

/** A channel whose senders never wait: when its buffer is full, the oldest item gives way (DROP_OLDEST). */
public final class ConflatedChannel extends ChannelImpl {
    public final BufferOverflow onBufferOverflow;

    public ConflatedChannel(int capacity, BufferOverflow onBufferOverflow) {
        super(capacity);
        this.onBufferOverflow = onBufferOverflow;
    }

    @Override
    public Object send(Object element, Continuation2 continuation) {
        synchronized (this) {
            // Example: capacity 2, 7 sent and 5 received leaves 2 buffered, so one pass drops
            // index 5 and the loop stops at 1 buffered.
            while (!isClosed(sendersAndCloseStatus.get(this), false) && sendersCount() - receivers.get(this) >= this.capacity) {
                long r = receivers.getAndIncrement(this);
                ChannelSegment segment = findSegment(r / ChannelConstants.SEGMENT_SIZE, (ChannelSegment) receiveSegment.get(this));
                updateCellReceive(segment, (int) (r % ChannelConstants.SEGMENT_SIZE), r, null);
            }
            return super.send(element, continuation);
        }
    }
}
