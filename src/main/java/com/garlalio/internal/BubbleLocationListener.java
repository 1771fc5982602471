package com.garlalio.internal;

import android.location.Location;
import android.location.LocationListener;

/** Feeds GPS fixes to the speed bubble (Wyn source). */
public final class BubbleLocationListener implements LocationListener {
    public final LayoutOwner owner;

    public BubbleLocationListener(LayoutOwner owner) {
        this.owner = owner;
    }

    @Override
    public final void onLocationChanged(Location location) {
        owner.onLocation(location);
    }
}
