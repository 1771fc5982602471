package com.garlalio.internal;

import java.io.File;
import java.util.function.Consumer;

/**
 * Receives the synthesized greeting (null when synthesis failed) and plays it like a file
 * greeting; null falls back to the player's bundled clip. Dropped when the generation moved on.
 */
public final class TtsCallback implements Consumer<File> {
    public final GreetingAudioPlayer player;
    public final long token;
    public final String brand;
    public final String language;
    public final Runnable onComplete;

    public TtsCallback(GreetingAudioPlayer player, long token, String brand, String language, Runnable onComplete) {
        this.player = player;
        this.token = token;
        this.brand = brand;
        this.language = language;
        this.onComplete = onComplete;
    }

    @Override
    public final void accept(File file) {
        if (token != player.generation || player.released) return;
        player.playbackPending = true;
        WakeRegistry.register(new GreetingPlaybackTask(player, token, brand, language, file, onComplete), player);
    }
}
