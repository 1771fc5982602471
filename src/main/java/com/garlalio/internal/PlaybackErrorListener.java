/*
 * Handles MediaPlayer errors for one of two owners, with owner cast according to kind. Both paths
 * return true, which tells MediaPlayer the error was handled, so its completion listener is not
 * called.
 */
package com.garlalio.internal;

import android.media.MediaPlayer;

import com.garlalio.youtube.OfflineMediaService;
import com.nghien.carviewapp.duodirect.auto.R;

public final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
    public final Object owner;
    public final int kind;

    public PlaybackErrorListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Kind 0 serves GreetingAudioPlayer; any other kind serves OfflineMediaService. Errors
        // from a player that has been replaced are ignored.
        if (kind == 0) {
            GreetingAudioPlayer player = (GreetingAudioPlayer) owner;
            if (player.secondaryPlayer == mediaPlayer) {
                player.releaseSecondary();
            }
            return true;
        }
        OfflineMediaService service = (OfflineMediaService) owner;
        // errorResId is set before notifyStateChanged so that the change it announces already
        // carries the error message.
        if (service.player == mediaPlayer) {
            service.releasePlayer();
            service.errorResId = R.string.local_media_play_error;
            service.releaseAudioFocus();
            service.notifyStateChanged();
        }
        return true;
    }
}
