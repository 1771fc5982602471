package com.garlalio.internal;

import androidx.car.app.OnScreenResultListener;
import androidx.car.app.Screen;

/**
 * The library's default screen-result listener: it ignores every result.
 */
public final class ScreenResultForwarder implements OnScreenResultListener {

    @Override
    public final void onScreenResult(Object value) {
    }
}
