package com.garlalio.internal;

/** A player surface that the media service registers, switches between and drives. */
public interface LifecycleHook {
    boolean isVisible();

    boolean isPrimarySurface();

    boolean isPlaying();

    void setActive(boolean active);

    void setBackground(boolean background);

    void pause();

    void resume();

    void next();

    void previous();

    void seekTo(long positionMs);

    void loadUrl(String url);

    boolean isVoiceSearchAvailable();

    boolean isVoiceReady();
}
