package com.garlalio.internal;

import android.content.Intent;

import androidx.car.app.Screen;
import androidx.car.app.Session;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.garlalio.youtube.CarHost;

/**
 * Session of the fullscreen launcher car app: phone apps shown on the car surface through the
 * virtual display screen. Its CarHost is attached while the session is started, so CarView can be
 * opened on the car from the phone (CarViewHelpers3.launchCarView).
 */
public final class CarSession extends Session {
    @Override
    public Screen onCreateScreen(Intent intent) {
        // The screen runs the integrity check: a refused build registers no host.
        Screen screen = new VirtualDisplayScreen(getCarContext());
        CarHost host = new CarHost(getCarContext());
        getLifecycle().addObserver((LifecycleEventObserver) (owner, event) ->
                host.attached = owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED));
        return screen;
    }
}
