/*
 * Forwards each transport command of the media session to the matching OfflineMediaService call;
 * the service keeps the playback state, and this callback holds none of its own.
 */
package com.garlalio.internal;

import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;

import com.garlalio.youtube.OfflineMediaService;

/**
 * Routes the session's transport controls (notification, media keys, car host) to the service.
 */
public final class MediaSessionCallback extends MediaSessionCompat.Callback {
    public final OfflineMediaService service;

    public MediaSessionCallback(OfflineMediaService service) {
        this.service = service;
    }

    @Override
    public final void onPlay() {
        service.resumePlayback();
    }

    @Override
    public final void onPlayFromMediaId(String mediaId, Bundle extras) {
        // Media ids are the stored uris (OfflineMediaCarService lists them so).
        MediaItem item = OfflineMediaStore.findItem(service, mediaId);
        // An id that matches no stored file is ignored; a match plays with the service's current
        // filter.
        if (item != null) {
            service.startPlayback(item, service.filterType);
        }
    }

    @Override
    public final void onPause() {
        service.pausePlayback();
    }

    @Override
    public final void onSkipToNext() {
        service.skipTrack(1, false);
    }

    @Override
    public final void onSkipToPrevious() {
        service.skipTrack(-1, false);
    }

    @Override
    public final void onSeekTo(long position) {
        // The position is narrowed to int milliseconds for the service's seekTo.
        service.seekTo((int) position);
    }

    @Override
    public final void onStop() {
        service.stopPlayback();
        // Playback is stopped before stopSelf, so the service ends with its player already halted.
        service.stopSelf();
    }
}
