package com.garlalio.internal;

import com.garlalio.youtube.CarViewMediaService;

/**
 * A player's playback report, applied on the service's handler: title, page URL, whether it plays
 * (a loading player counts as playing, so buffering does not show as paused), position and duration.
 */
public final class MetadataTask implements Runnable {
    public final CarViewMediaService service;
    public final LifecycleHook player;
    public final boolean playing;
    public final String title;
    public final String url;
    public final boolean loading;
    public final long position;
    public final long duration;

    public MetadataTask(CarViewMediaService service, LifecycleHook player, boolean playing, String title, String url,
                        boolean loading, long position, long duration) {
        this.service = service;
        this.player = player;
        this.playing = playing;
        this.title = title;
        this.url = url;
        this.loading = loading;
        this.position = position;
        this.duration = duration;
    }

    @Override
    public void run() {
        // The report is dropped if another player became the active one meanwhile
        if (!service.destroyed && service.activePlayerRef.get() == player) {
            service.applyPlaybackUpdate(title, url, playing, loading, position, duration);
        }
    }
}
