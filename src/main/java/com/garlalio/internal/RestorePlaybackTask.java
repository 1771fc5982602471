package com.garlalio.internal;

/**
 * Delayed restore of a requested playable in CarBrowserActivity: seeks and plays or pauses as
 * asked, unless a newer request, another playable or another video took over meanwhile.
 */
public final class RestorePlaybackTask implements Runnable {
    public final CarBrowserActivity activity;
    public final int requestId;
    public final long playableId;
    public final String url;
    public final long positionMs;
    public final boolean playing;
    public final int kind;

    public RestorePlaybackTask(CarBrowserActivity activity, int requestId, long playableId, String url, long positionMs,
            boolean playing, int kind) {
        this.activity = activity;
        this.requestId = requestId;
        this.playableId = playableId;
        this.url = url;
        this.positionMs = positionMs;
        this.playing = playing;
        this.kind = kind;
    }

    @Override
    public final void run() {
        CarBrowserActivity.forwardRestorePlaybackPosition(activity, requestId, playableId, url, positionMs, playing);
    }
}
