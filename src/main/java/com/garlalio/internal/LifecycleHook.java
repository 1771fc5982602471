package com.garlalio.internal;

/**
 * A player surface that the media service registers, switches between and drives. The defaults
 * describe a player without a screen of its own (the off-screen web player): never visible,
 * primary or claiming playback, ignoring activation and background changes, without voice input.
 */
public interface LifecycleHook {
    default boolean isVisible() {
        return false;
    }

    default boolean isPrimarySurface() {
        return false;
    }

    default boolean isPlaying() {
        return false;
    }

    default void setActive(boolean active) {
    }

    default void setBackground(boolean background) {
    }

    void pause();

    void resume();

    void next();

    void previous();

    void seekTo(long positionMs);

    void loadUrl(String url);

    /** Starts voice search on this player; false when it cannot. */
    default boolean isVoiceSearchAvailable() {
        return false;
    }

    /** Starts the voice assistant on this player; false when it cannot. */
    default boolean isVoiceReady() {
        return false;
    }
}
