/*
 * Writes every toggle change to one boolean preference under key.
 */
package com.garlalio.internal;

import android.content.SharedPreferences;

import androidx.car.app.model.Toggle;

/** Stores a car-screen toggle in one boolean preference. */
public final class ToggleKeyListener implements Toggle.OnCheckedChangeListener {
    public final SharedPreferences prefs;
    public final String key;

    public ToggleKeyListener(SharedPreferences prefs, String key) {
        this.prefs = prefs;
        this.key = key;
    }

    @Override
    public void onCheckedChange(boolean isChecked) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the callback does not wait on storage.
        prefs.edit().putBoolean(key, isChecked).apply();
    }
}
