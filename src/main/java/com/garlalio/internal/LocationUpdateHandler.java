/*
 * Forwards location fixes to a MapsPanelView. It stores a copy only while the panel is listening,
 * attached and not destroyed, and while the panel is locating it also hides the banner and runs
 * the poller at once.
 */
package com.garlalio.internal;

import android.location.Location;

import android.view.View;
import com.garlalio.youtube.DeferredTask;
import com.garlalio.youtube.MapsPanelView;

public final class LocationUpdateHandler {
    public final MapsPanelView host;

    public LocationUpdateHandler(MapsPanelView host) {
        this.host = host;
    }

    public final void onLocationChanged(Location location) {
        MapsPanelView panel = this.host;
        DeferredTask poller = panel.locationPoller;
        if (panel.locationListening) {
            if (panel.attached) {
                if (!panel.destroyed) {
                    // The copy constructor detaches the stored fix from the caller's object.
                    panel.lastLocation = new Location(location);
                    if (panel.locating) {
                        panel.banner.setVisibility(View.GONE);
                        // Removing first means an already queued poller run is replaced rather
                        // than run twice.
                        panel.removeCallbacks(poller);
                        panel.post(poller);
                    }
                }
            }
        }
    }
}
