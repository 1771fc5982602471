package com.garlalio.youtube;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * The car screen that hosts CarView while a car session runs: its car context, and whether that
 * screen is attached now. current is the latest host made, or empty.
 */
public final class CarHost {
    public static WeakReference current = new WeakReference(null);

    public final Context context;
    public boolean attached;

    public CarHost(Context context) {
        this.context = context;
        current = new WeakReference(this);
    }

    public static boolean isActive() {
        return current.get() != null;
    }
}
