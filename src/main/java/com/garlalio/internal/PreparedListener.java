/*
 * Starts a prepared MediaPlayer and reports PLAYING to the owning GreetingAudioPlayer's state
 * listener, or sets the play-failed message when start throws.
 */
package com.garlalio.internal;

import android.media.MediaPlayer;

import com.nghien.carviewapp.duodirect.auto.R;

/** Starts the prepared greeting player if it still belongs to the current generation. */
public final class PreparedListener implements MediaPlayer.OnPreparedListener {
    public final GreetingAudioPlayer player;
    public final long token;
    public final Runnable next;

    public PreparedListener(GreetingAudioPlayer player, long token, Runnable next) {
        this.player = player;
        this.token = token;
        this.next = next;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        // A stale callback is dropped: the token must still equal the player's generation, the
        // player must not be released, and it must still hold this very MediaPlayer.
        if (token != player.generation || player.released || player.mediaPlayer != mediaPlayer) return;
        try {
            mediaPlayer.start();
            player.stateListener.accept(PlaybackState.PLAYING);
        } catch (RuntimeException e) {
            player.setState(R.string.car_greeting_play_failed);
        }
    }
}
