/*
 * Calls owner.refresh() whenever the SharedPreferences this listener is registered on report a
 * change to "maps_guidance_enabled", or report a null key, which Android sends when the
 * preferences are cleared.
 */
package com.garlalio.youtube;

import android.content.SharedPreferences;

public final class GuidancePrefsListener
    implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final NotificationWatcher owner;

    public GuidancePrefsListener(NotificationWatcher owner) {
        this.owner = owner;
    }

    @Override
    public void onSharedPreferenceChanged(
        SharedPreferences preferences,
        String key
    ) {
        if (key == null || "maps_guidance_enabled".equals(key)) {
            owner.refresh();
        }
    }
}
