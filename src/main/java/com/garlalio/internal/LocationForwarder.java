/*
 * Passes every location update it receives as a LocationListener straight to its owner's
 * onLocation and does nothing else.
 */
package com.garlalio.internal;

import android.location.Location;
import android.location.LocationListener;

public final class LocationForwarder implements LocationListener {
    public final LayoutOwner owner;

    public LocationForwarder(LayoutOwner owner) {
        this.owner = owner;
    }

    @Override
    public final void onLocationChanged(Location location) {
        this.owner.onLocation(location);
    }
}
