package com.garlalio.internal;

import android.media.MediaPlayer;

import com.garlalio.youtube.OfflineMediaService;

public final class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
    public final OfflineMediaService service;

    public VideoSizeListener(OfflineMediaService service) {
        this.service = service;
    }

    @Override
    public final void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        // Only the current player's size reaches the panel that shows it.
        if (service.player == mediaPlayer && service.mediaHelper != null) {
            service.mediaHelper.updateVideoTransform();
        }
    }
}
