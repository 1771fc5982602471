/*
 * Marks the greeting as play-failed only when the error comes from the player and generation this
 * listener was made for; errors from a replaced or released player change nothing.
 */
package com.garlalio.internal;

import android.media.MediaPlayer;

import com.nghien.carviewapp.duodirect.auto.R;

/** A player error of the current generation ends the greeting as play-failed. */
public final class MediaPlayerErrorListener implements MediaPlayer.OnErrorListener {
    public final GreetingAudioPlayer player;
    public final long token;

    public MediaPlayerErrorListener(GreetingAudioPlayer player, long token, Runnable next) {
        this.player = player;
        this.token = token;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        if (token == player.generation && !player.released && player.mediaPlayer == mediaPlayer) {
            player.setState(R.string.car_greeting_play_failed);
        }
        // Returning true tells MediaPlayer the error is handled, so no completion callback
        // follows.
        return true;
    }
}
