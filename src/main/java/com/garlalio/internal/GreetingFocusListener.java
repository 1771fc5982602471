package com.garlalio.internal;

import android.media.AudioManager;

/** Losing audio focus (for good or for a while) stops the greeting of this generation. */
public final class GreetingFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final GreetingAudioPlayer player;
    public final long token;

    public GreetingFocusListener(GreetingAudioPlayer player, long token) {
        this.player = player;
        this.token = token;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        if (token == player.generation && !player.released
                && (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)) {
            player.stopPlayback();
        }
    }
}
