package com.garlalio.internal;

import android.content.Intent;

import androidx.car.app.Screen;
import androidx.car.app.Session;

/**
 * Session of the fullscreen launcher car app: phone apps shown on the car surface through the
 * virtual display screen.
 */
public final class CarSession extends Session {
    @Override
    public Screen onCreateScreen(Intent intent) {
        return new VirtualDisplayScreen(getCarContext());
    }
}
