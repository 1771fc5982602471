/*
 * A Runnable that ends a GreetingAudioPlayer's sound. It acts only while the player's generation
 * still equals token and the player is not released, so tasks from an older generation do nothing.
 * Mode 0 stops playback at once. Any other mode fades secondaryPlayer from full volume to silence
 * over 650 ms, then posts a mode 0 task on mainHandler for the end of the fade and keeps it in
 * pendingTimeout.
 */
package com.garlalio.internal;

import android.media.MediaPlayer;
import android.media.VolumeShaper;

public final class VolumeFadeTask implements Runnable {
    public final int mode;
    public final GreetingAudioPlayer player;
    public final long token;

    public VolumeFadeTask(GreetingAudioPlayer player, long token, int mode) {
        this.mode = mode;
        this.player = player;
        this.token = token;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        long token = this.token;
        GreetingAudioPlayer player = this.player;
        switch (mode) {
            case 0:
                if (player.generation == token && !player.released) {
                    player.stopPlayback();
                    return;
                }
                return;
            default:
                if (token == player.generation && !player.released) {
                    MediaPlayer mediaPlayer = player.secondaryPlayer;
                    if (mediaPlayer == null) {
                        player.stopPlayback();
                        return;
                    }
                    try {
                        // The curve maps time 0 to volume 1 and time 1 to volume 0 across the 650
                        // ms duration.
                        VolumeShaper createVolumeShaper = mediaPlayer.createVolumeShaper(new VolumeShaper.Configuration.Builder().setDuration(650L).setCurve(new float[]{0.0f, 1.0f}, new float[]{1.0f, 0.0f}).build());
                        createVolumeShaper.apply(VolumeShaper.Operation.PLAY);
                        VolumeFadeTask volumeFadeTask = new VolumeFadeTask(player, token, 0);
                        player.pendingTimeout = volumeFadeTask;
                        player.mainHandler.postDelayed(volumeFadeTask, 650L);
                        return;
                    } catch (RuntimeException ignored) {
                        player.stopPlayback();
                        return;
                    }
                }
                return;
        }
    }
}
