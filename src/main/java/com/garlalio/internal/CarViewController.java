package com.garlalio.internal;

import android.content.Intent;

import androidx.car.app.CarContext;

/**
 * Launch state of the media entry screen. pending asks for one launch; state is 0 before any
 * attempt, 1 launched, 2 no entry screen enabled, 3 the launch threw.
 */
public final class CarViewController {
    public final CarContext context;
    public final CarContextCallback contextCallback;
    public final IntentHandler intentHandler;
    public ServiceFeature mode = ServiceFeature.CARVIEW;
    // A new controller launches once the media screen starts.
    public boolean pending = true;
    public boolean launched;
    public boolean resumed;
    public boolean closed;
    public int state;

    public CarViewController(CarContext context, CarContextCallback contextCallback, IntentHandler intentHandler) {
        this.context = context;
        this.contextCallback = contextCallback;
        this.intentHandler = intentHandler;
    }

    /**
     * Accepts a launcher intent (MAIN or no action) while open and re-arms the launch; any other
     * intent is left alone.
     */
    public boolean handleIntent(Intent intent) {
        if (closed || intent == null) {
            return false;
        }
        String action = intent.getAction();
        if (action != null && !Intent.ACTION_MAIN.equals(action)) {
            return false;
        }
        pending = true;
        return true;
    }

    public void close() {
        closed = true;
        pending = false;
    }
}
