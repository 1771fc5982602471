package com.garlalio.internal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.WeakHashMap;

/**
 * The map side of one car browser screen, found from any view's context by forContext. It holds
 * the screen's map link (route on the phone, car navigation, home) and follows
 * "maps_guidance_enabled": switching guidance off drops a directions link still waiting to be
 * handed to the guidance activity.
 */
public final class MapController implements AutoCloseable {
    private static final WeakHashMap<Context, MapController> BY_CONTEXT = new WeakHashMap<>();

    public final Context context;
    public final MapView link;
    public final SharedPreferences prefs;
    public final PrefsChangeRouter prefsListener = new PrefsChangeRouter(this, 14);
    public boolean listening;
    public boolean destroyed;

    public MapController(Context context, MapView link) {
        this.context = context;
        this.link = link;
        this.prefs = CarViewPrefs.getCarviewPreferences(context);
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
        listening = true;
        synchronized (BY_CONTEXT) {
            BY_CONTEXT.put(context, this);
        }
    }

    public static MapController forContext(Context context) {
        synchronized (BY_CONTEXT) {
            return BY_CONTEXT.get(context);
        }
    }

    public void stopGuidance() {
        GuidanceHandoff.getInstance(context).reset();
    }

    /** The map panel is gone: no more guidance follows for it. */
    public void release() {
        if (listening) {
            listening = false;
            prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        }
        stopGuidance();
    }

    @Override
    public void close() {
        release();
        destroyed = true;
        synchronized (BY_CONTEXT) {
            if (BY_CONTEXT.get(context) == this) {
                BY_CONTEXT.remove(context);
            }
        }
    }
}
