package com.garlalio.internal;

import android.content.Intent;

import androidx.car.app.CarContext;

import java.util.function.Consumer;

/**
 * Starts the car app that an intent names, through the car context it was made with.
 */
public final class IntentHandler implements Consumer<Intent> {
    public final int kind;
    public final CarContext context;

    public IntentHandler(CarContext context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final void accept(Intent intent) {
        this.context.startCarApp(intent);
    }
}
