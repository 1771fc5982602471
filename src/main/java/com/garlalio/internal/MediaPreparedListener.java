/*
 * Runs when a media player finishes preparing. It restores the item's saved playback position,
 * starts playback if the service holds audio focus, and restarts the periodic state update. It
 * reads and writes the owning service's fields directly.
 */
package com.garlalio.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Handler;

import com.garlalio.youtube.OfflineMediaService;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

public final class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
    public final MediaItem item;
    public final OfflineMediaService service;

    public MediaPreparedListener(OfflineMediaService service, MediaItem item) {
        this.service = service;
        this.item = item;
    }

    @Override  // android.media.MediaPlayer$OnPreparedListener
    public void onPrepared(MediaPlayer player) {
        ScheduledTask stateUpdater = this.service.stateUpdater;
        Handler handler = this.service.handler;
        // Ignores callbacks from a player the service has already replaced, so a stale prepare
        // cannot change its state.
        if(this.service.player != player) {
            return;
        }
        this.service.playerPrepared = true;
        this.service.playbackPending = false;
        SharedPreferences preferences = this.service.getSharedPreferences("offline_media", Context.MODE_PRIVATE);
        ExecutorService executor = OfflineMediaStore.ioExecutor;
        // The saved position is keyed by a name-based UUID of the media source.
        int position = preferences.getInt("position_"
                + UUID.nameUUIDFromBytes(this.item.uri.toString().getBytes(StandardCharsets.UTF_8)), 0);
        // Seeks only when the saved position is more than one second before the end. For example,
        // with a duration of 60000, a saved position of 59500 is not restored.
        if(position < this.service.getDuration() - 1000) {
            this.service.seekTo(position);
        }
        if(this.service.hasAudioFocus) {
            player.start();
            this.service.session.setActive(true);
        }
        else {
            // Without audio focus, playback does not start; the service is marked as paused by the
            // user instead.
            this.service.userPaused = true;
        }
        this.service.notifyStateChanged();
        // Removing first leaves only one pending update, due ten seconds from now.
        handler.removeCallbacks(stateUpdater);
        handler.postDelayed(stateUpdater, 10000L);
    }
}
