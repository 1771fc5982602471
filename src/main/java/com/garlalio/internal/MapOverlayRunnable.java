/*
 * Runnable that performs one of three actions on a MapController, chosen by the code given at
 * construction. Code 0 syncs the map unconditionally. Code 1 syncs and shows the map view only
 * while the controller is ready, visible and not destroyed. Any other code pushes the controller's
 * pending options to the view while it is ready but not marked visible.
 */
package com.garlalio.internal;

public final class MapOverlayRunnable implements Runnable {
    public final int code;
    public final MapController presenter;

    public MapOverlayRunnable(MapController mapController, int i) {
        this.code = i;
        this.presenter = mapController;
    }

    @Override
    public final void run() {
        int i = this.code;
        MapController mapController = this.presenter;
        switch (i) {
            case 0:
                mapController.syncMap();
                return;
            case 1:
                MapView mapView = mapController.mapView;
                // show is called only when the view is not already visible; any exception from the
                // visibility check or from show is dropped.
                if (mapController.ready && mapController.visible && !mapController.destroyed) {
                    mapController.syncMap();
                    try {
                        if (!mapView.isVisible()) {
                            mapView.show();
                            return;
                        }
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
                return;
            default:
                MapView overlayView = mapController.mapView;
                // The view must already be on screen; a RuntimeException from update is dropped
                // and nothing is retried.
                if (mapController.ready && !mapController.visible && mapController.pendingOptions != null && overlayView.isVisible()) {
                    try {
                        overlayView.update(mapController.pendingOptions);
                        return;
                    } catch (RuntimeException e2) {
                        return;
                    }
                }
                return;
        }
    }
}
