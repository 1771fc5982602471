package com.garlalio.internal;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Lifecycle observer of the car sessions and settings screens; kind selects the owner's type.
 * Kinds 0 and 1 forward every event to the session; the screens only undo their registrations
 * on ON_DESTROY.
 */
public final class ScreenLifecycleObserver implements LifecycleEventObserver {
    public final int kind;
    public final Object owner;

    public ScreenLifecycleObserver(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        switch (this.kind) {
            case 0:
                CarViewAppService.CarViewSession.dispatchLifecycleEvent(
                        (CarViewAppService.CarViewSession) this.owner, source, event);
                return;
            case 1:
                SearchCarAppService.SearchSession.dispatchLifecycleEvent(
                        (SearchCarAppService.SearchSession) this.owner, source, event);
                return;
            default:
                break;
        }
        if (event != Lifecycle.Event.ON_DESTROY) {
            return;
        }
        switch (this.kind) {
            case 2:
                // Drops the pending failure follow-up of the licence screen.
                ((LicenseScreen) this.owner).handler.removeCallbacksAndMessages(null);
                return;
            case 3:
                SettingsScreen settingsScreen = (SettingsScreen) this.owner;
                settingsScreen.prefs.unregisterOnSharedPreferenceChangeListener(settingsScreen.prefsListener);
                return;
            case 4:
                DisplayOptionsScreen optionsScreen = (DisplayOptionsScreen) this.owner;
                optionsScreen.prefs.unregisterOnSharedPreferenceChangeListener(optionsScreen.prefsListener);
                return;
            case 5:
                MediaKeyBindingScreen keyScreen = (MediaKeyBindingScreen) this.owner;
                keyScreen.prefs.unregisterOnSharedPreferenceChangeListener(keyScreen.prefsListener);
                return;
            case 6:
                SpeedBubbleScreen bubbleScreen = (SpeedBubbleScreen) this.owner;
                bubbleScreen.prefs.unregisterOnSharedPreferenceChangeListener(bubbleScreen.prefsListener);
                return;
            case 7:
                SpeedBubbleScreen2 transparencyScreen = (SpeedBubbleScreen2) this.owner;
                transparencyScreen.prefs.unregisterOnSharedPreferenceChangeListener(transparencyScreen.prefsListener);
                return;
            default:
                WazeSettingsScreen wazeScreen = (WazeSettingsScreen) this.owner;
                wazeScreen.preferences.unregisterOnSharedPreferenceChangeListener(wazeScreen.preferenceListener);
                return;
        }
    }
}
