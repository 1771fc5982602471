/*
 * Reacts to shared-preference changes for CarViewMediaService in one of three ways, chosen by the
 * mode given at construction. Mode 0 watches speed and camera keys, mode 1 watches bubble state
 * keys, and any other mode watches audio and widget settings. The matching keys either schedule
 * work on the service or post a MediaServiceTask to its handler.
 */
package com.garlalio.internal;

import android.content.SharedPreferences;

import com.garlalio.youtube.CarViewMediaService;

public final class PreferenceChangeListener2 implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final int mode;
    public final CarViewMediaService service;

    public PreferenceChangeListener2(CarViewMediaService service, int mode) {
        this.mode = mode;
        this.service = service;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (this.mode) {
            case 0:
                // Any change to speed, limit, camera distance or the update time reschedules both
                // the expiry check and the refresh.
                if ("current_speed".equals(key) || "speed_limit".equals(key) || "camera_distance".equals(key) || "second_camera_distance".equals(key) || "updated_at".equals(key)) {
                    this.service.scheduleExpiryCheck();
                    this.service.scheduleRefresh();
                }
                break;
            case 1:
                CarViewMediaService service = this.service;
                // Refreshes only while the service is alive, the speed widget setting is on and
                // the bubble source is the "waze" literal. The key must also be one of five bubble
                // state keys.
                if (!service.destroyed && CarViewPrefs.isVietmapSpeedWidgetAa(service) && "waze".equals(CarViewPrefs.getSpeedBubbleSource(this.service)) && ("speed".equals(key) || "limit".equals(key) || "hud_state".equals(key) || "bubble_visible".equals(key) || "service_connected".equals(key))) {
                    this.service.scheduleRefresh();
                }
                break;
            default:
                // A null key, or a change to the audio compatibility key, turns off audio
                // keep-alive. A null key matches none of the widget keys below.
                if (key == null || "ford_audio_compatibility".equals(key)) {
                    this.service.updateAudioKeepAlive(false);
                }
                // Changes to the seven widget and bubble display keys post a MediaServiceTask to
                // the service handler instead of doing the work right away.
                if ("vietmap_speed_widget_aa".equals(key) || "speed_bubble_source".equals(key) || "waze_cameras_enabled".equals(key) || "speed_bubble_road_alerts_enabled".equals(key) || "media_widget_keep_bubbles_visible".equals(key) || "media_widget_hide_current_speed".equals(key) || "media_widget_hide_song_title".equals(key)) {
                    this.service.handler.post(new MediaServiceTask(this.service, 0));
                }
                break;
        }
    }
}
