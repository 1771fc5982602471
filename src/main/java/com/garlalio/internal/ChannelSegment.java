package com.garlalio.internal;

/** A run of SEGMENT_SIZE cells of a ChannelImpl; cells and links change under the channel's lock. */
public final class ChannelSegment {
    public final long id;
    final ChannelImpl channel;
    final Object[] states = new Object[ChannelConstants.SEGMENT_SIZE];
    final Object[] elements = new Object[ChannelConstants.SEGMENT_SIZE];
    ChannelSegment prev;
    ChannelSegment next;
    private int cleaned;

    ChannelSegment(ChannelImpl channel, long id, ChannelSegment prev) {
        this.channel = channel;
        this.id = id;
        this.prev = prev;
    }

    /** Counts a cell given up by its waiter; a segment of such cells that both sides passed leaves the chain. */
    public void onSlotCleaned() {
        synchronized (this.channel) {
            long end = (this.id + 1) * ChannelConstants.SEGMENT_SIZE;
            if (++this.cleaned == ChannelConstants.SEGMENT_SIZE && this.prev != null && this.next != null
                    && end <= this.channel.sendersCount() && end <= ChannelImpl.receivers.get(this.channel)) {
                this.prev.next = this.next;
                this.next.prev = this.prev;
            }
        }
    }

    /** Drops the link to the segments already passed, so they can be collected. */
    public void cleanPrev() {
        synchronized (this.channel) {
            this.prev = null;
        }
    }
}
