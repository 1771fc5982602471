package com.garlalio.internal;

import android.media.MediaPlayer;

/** When a clip of the current generation ends, releases its player and runs the next step. */
public final class CompletionListener2 implements MediaPlayer.OnCompletionListener {
    public final GreetingAudioPlayer player;
    public final long token;
    public final Runnable next;

    public CompletionListener2(GreetingAudioPlayer player, long token, Runnable next) {
        this.player = player;
        this.token = token;
        this.next = next;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        if (token != player.generation || player.released || player.mediaPlayer != mediaPlayer) return;
        mediaPlayer.release();
        player.mediaPlayer = null;
        if (next != null) next.run();
    }
}
