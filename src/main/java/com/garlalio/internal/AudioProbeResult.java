package com.garlalio.internal;

/** Container type and length of a probed audio file. */
public final class AudioProbeResult {
    public final String extension;
    public final long duration;

    public AudioProbeResult(String extension, long duration) {
        this.extension = extension;
        this.duration = duration;
    }
}
