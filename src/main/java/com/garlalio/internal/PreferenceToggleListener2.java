/*
 * Writes a toggle's new checked state to SharedPreferences under a boolean key, chosen by a fixed
 * index given at construction. Each switch gets its own listener instance with its own index.
 * Every change calls MathUtil.putBooleanPref with the preferences, the key and the new state.
 */
package com.garlalio.internal;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.garlalio.youtube.SettingsActivity;

public final class PreferenceToggleListener2 implements CompoundButton.OnCheckedChangeListener {
    /**
     * Selects the preference key in onCheckedChanged: 0 to 20 each have their own key, and any
     * other value, negatives included, falls to the default key.
     */
    public final int index;
    public final SharedPreferences prefs;

    public PreferenceToggleListener2(SharedPreferences sharedPreferences, int i) {
        this.index = i;
        this.prefs = sharedPreferences;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        String str;
        // Only the index decides the key, and the button passed in is not consulted, so one
        // listener must not be shared by toggles meant for different keys.
        int i = this.index;
        SharedPreferences sharedPreferences = this.prefs;
        // For example, index 4 with the toggle switched on gives key desktop_mode and value true,
        // and index 21 gives prefer_playlist_next.
        switch (i) {
            case 0:
                String[] strArr = SettingsActivity.mediaActionKeys;
                str = "voice_auto_play_first_result";
                break;
            case 1:
                String[] strArr2 = SettingsActivity.mediaActionKeys;
                str = "youtube_auto_fullscreen_car";
                break;
            case 2:
                String[] strArr3 = SettingsActivity.mediaActionKeys;
                str = "fullscreen_recovery_car";
                break;
            case 3:
                String[] strArr4 = SettingsActivity.mediaActionKeys;
                str = "youtube_auto_fullscreen_phone";
                break;
            case 4:
                String[] strArr5 = SettingsActivity.mediaActionKeys;
                str = "desktop_mode";
                break;
            case 5:
                String[] strArr6 = SettingsActivity.mediaActionKeys;
                str = "browser_button_enabled";
                break;
            case 6:
                String[] strArr7 = SettingsActivity.mediaActionKeys;
                str = "playlist_scroll_button_enabled";
                break;
            // Indices 7, 8 and 11 to 13 select the speed_bubble keys, and 15 to 17 select the
            // media_widget keys; these groups are not contiguous, so look a key up by its case,
            // not by range.
            case 7:
                String[] strArr8 = SettingsActivity.mediaActionKeys;
                str = "speed_bubble_vertical";
                break;
            case 8:
                String[] strArr9 = SettingsActivity.mediaActionKeys;
                str = "speed_bubble_hide_frame";
                break;
            case 9:
                String[] strArr10 = SettingsActivity.mediaActionKeys;
                str = "auto_resume_on_aa_start";
                break;
            case 10:
                String[] strArr11 = SettingsActivity.mediaActionKeys;
                str = "playback_watchdog_enabled";
                break;
            case 11:
                String[] strArr12 = SettingsActivity.mediaActionKeys;
                str = "speed_bubble_road_alerts_enabled";
                break;
            case 12:
                String[] strArr13 = SettingsActivity.mediaActionKeys;
                str = "speed_bubble_reload_button_enabled";
                break;
            case 13:
                String[] strArr14 = SettingsActivity.mediaActionKeys;
                str = "speed_bubble_move_button_enabled";
                break;
            case 14:
                String[] strArr15 = SettingsActivity.mediaActionKeys;
                str = "vietmap_auto_start_enabled";
                break;
            case 15:
                String[] strArr16 = SettingsActivity.mediaActionKeys;
                str = "media_widget_keep_bubbles_visible";
                break;
            case 16:
                String[] strArr17 = SettingsActivity.mediaActionKeys;
                str = "media_widget_hide_song_title";
                break;
            case 17:
                String[] strArr18 = SettingsActivity.mediaActionKeys;
                str = "media_widget_hide_current_speed";
                break;
            case 18:
                String[] strArr19 = SettingsActivity.mediaActionKeys;
                str = "voice_assistant_enabled";
                break;
            case 19:
                String[] strArr20 = SettingsActivity.mediaActionKeys;
                str = "car_dpad_mode";
                break;
            case 20:
                String[] strArr21 = SettingsActivity.mediaActionKeys;
                str = "ford_audio_compatibility";
                break;
            // Catches every index not listed above, so an index added without a matching case
            // writes prefer_playlist_next rather than throwing.
            default:
                String[] strArr22 = SettingsActivity.mediaActionKeys;
                str = "prefer_playlist_next";
                break;
        }
        // Runs for every state change the listener receives, including changes made through
        // setChecked, so each such change reaches putBooleanPref.
        MathUtil.putBooleanPref(sharedPreferences, str, z);
    }
}
