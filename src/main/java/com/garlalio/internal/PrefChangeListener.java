package com.garlalio.internal;

import android.content.SharedPreferences;

import com.garlalio.youtube.CarViewMediaService;

/**
 * Settings changes for the media service's off-screen web player (kind 1): the video quality, the
 * playback watchdog and the audio tuning apply to its page at once; the screen-only settings do
 * not concern it.
 */
public final class PrefChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final int kind;
    public final CarViewMediaService service;
    public final WebPlaybackController controller;

    public PrefChangeListener(int kind, CarViewMediaService service, WebPlaybackController controller) {
        this.kind = kind;
        this.service = service;
        this.controller = controller;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (controller.released) return;
        if ("youtube_video_quality".equals(key)) {
            KeyUtils.setVideoQuality(controller.webView, CarViewPrefs.getYoutubeVideoQuality(service));
        } else if ("playback_watchdog_enabled".equals(key)) {
            PlayerControls.applyWatchdog(controller.webView);
        } else if (String.valueOf(key).startsWith("audio_")) {
            PlayerControls.applyAudio(controller.webView);
        }
    }
}
