/*
 * Sends a MediaPlayer completion to one of two owners chosen by kind, acting only when the
 * finished player is still that owner's current one, so a late callback from a replaced player
 * does nothing.
 */
package com.garlalio.internal;

import android.content.Context;
import android.media.MediaPlayer;

import com.garlalio.youtube.OfflineMediaService;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final Object owner;
    public final int kind;

    public PlaybackCompletionListener(final Object owner, final int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onCompletion(final MediaPlayer mediaPlayer) {
        // Kind 0 serves GreetingAudioPlayer; any other kind serves OfflineMediaService.
        switch (this.kind) {
            default: {
                final OfflineMediaService owner = (OfflineMediaService) this.owner;
                if (owner.player == mediaPlayer) {
                    // With the track finished, the stored position is set to 0 before skipping
                    // forward one track.
                    owner.getSharedPreferences("offline_media", Context.MODE_PRIVATE).edit().putInt("last_position", 0).apply();
                    owner.skipTrack(1, true);
                    break;
                }
                break;
            }
            case 0: {
                final GreetingAudioPlayer owner2 = (GreetingAudioPlayer) this.owner;
                // Only the secondary player is released when it ends.
                if (owner2.secondaryPlayer == mediaPlayer) {
                    owner2.releaseSecondary();
                    break;
                }
                break;
            }
        }
    }
}
