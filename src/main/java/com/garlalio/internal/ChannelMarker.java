package com.garlalio.internal;

/** A named state of a channel cell, compared by identity. */
public final class ChannelMarker {
    private final String name;

    public ChannelMarker(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
