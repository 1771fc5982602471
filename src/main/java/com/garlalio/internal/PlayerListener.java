package com.garlalio.internal;

/**
 * Told by the projected player whenever its playback starts or stops; the car screen then
 * rebuilds its template (on the main thread, where the host accepts it).
 */
public final class PlayerListener {
    public final PlayerScreen screen;
    public final int kind;

    public PlayerListener(PlayerScreen screen, int kind) {
        this.screen = screen;
        this.kind = kind;
    }

    public void setPlaying(boolean playing) {
        screen.mainHandler.post(() -> {
            if (!screen.destroyed) screen.invalidate();
        });
    }
}
