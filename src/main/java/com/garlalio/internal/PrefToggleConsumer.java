package com.garlalio.internal;

import java.util.function.Consumer;

import com.garlalio.youtube.DuoLauncherLayout;

/** A launcher switch that stores its state under key in the app's preferences. */
public final class PrefToggleConsumer implements Consumer {
    public final int kind;
    public final DuoLauncherLayout layout;
    public final String key;

    public PrefToggleConsumer(int kind, DuoLauncherLayout layout, String key) {
        this.kind = kind;
        this.layout = layout;
        this.key = key;
    }

    @Override
    public void accept(Object checked) {
        CarViewPrefs.getCarviewPreferences(layout.getContext()).edit().putBoolean(key, Boolean.TRUE.equals(checked)).apply();
    }
}
