package com.garlalio.youtube;

import android.app.Application;

import com.garlalio.internal.GreetingController;
import com.garlalio.internal.WazeBridgeManager;

/** The app's Application: starts the car greeting controller and the Waze bridge for the life of the process. */
public final class CarViewApplication extends Application {
    public GreetingController greetingController;

    @Override
    public void onCreate() {
        super.onCreate();
        greetingController = new GreetingController(this);
        // Nothing else creates the bridge; it binds its socket only while the Waze source is chosen.
        WazeBridgeManager.instance = new WazeBridgeManager(this);
    }
}
