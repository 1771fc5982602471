package com.garlalio.internal;

import androidx.car.app.OnScreenResultListener;
import androidx.car.app.Screen;

/**
 * Forwards every screen result unchanged to Screen.b.
 */
public final class ScreenResultForwarder implements OnScreenResultListener {

    @Override
    public final void onScreenResult(Object value) {
        Screen.b(value);
    }
}
