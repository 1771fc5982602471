/*
 * Location listener that hands each update, together with the AppManager it was built with, to the
 * static AppManager.d method.
 */
package com.garlalio.internal;

import android.location.Location;

import androidx.car.app.AppManager;

public final class LocationListenerAdapter implements LocationListener2 {
    
    public final AppManager appManager;

    public LocationListenerAdapter(final AppManager appManager) {
        this.appManager = appManager;
    }

    @Override
    public final void onLocationChanged(final Location location) {
        AppManager.d(appManager, location);
    }
}
