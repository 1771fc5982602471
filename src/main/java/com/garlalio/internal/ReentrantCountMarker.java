package com.garlalio.internal;

/** The state an {@link Encoder} reports unless a subclass gives another. */
public final class ReentrantCountMarker {
    public static final ReentrantCountMarker DEFAULT = new ReentrantCountMarker();

    private ReentrantCountMarker() {
    }
}
