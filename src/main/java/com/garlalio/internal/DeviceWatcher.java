package com.garlalio.internal;

import android.content.Context;

/** Owns the greeting playback started for a device; closing releases that player. */
public final class DeviceWatcher {
    public final Context context;
    public GreetingAudioPlayer session;

    public DeviceWatcher(Context context) {
        this.context = context;
    }

    public void close() {
        GreetingAudioPlayer player = session;
        session = null;
        if (player != null) {
            player.release();
        }
    }
}
