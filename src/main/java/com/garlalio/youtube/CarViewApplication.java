package com.garlalio.youtube;

import android.app.Application;

import com.garlalio.internal.GreetingController;

/** The app's Application: starts the car greeting controller for the life of the process. */
public final class CarViewApplication extends Application {
    public GreetingController greetingController;

    @Override
    public void onCreate() {
        super.onCreate();
        greetingController = new GreetingController(this);
    }
}
