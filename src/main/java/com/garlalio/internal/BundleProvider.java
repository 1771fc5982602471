/*
 * Supplies a saved-state Bundle from one of several source objects, where kind decides how source
 * is cast and what is produced.
 */
package com.garlalio.internal;

import android.os.Bundle;

import androidx.activity.ComponentActivity;

public final class BundleProvider implements BundleProvider2 {
    public final int kind;
    public final Object source;

    public BundleProvider(Object source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Bundle mBundle() {
        // kind must match the runtime type of source or the cast throws ClassCastException: 0 an
        // activity, 1 a FragmentHost, 2 a FeatureBase, any other value a SavedStateHolder.
        switch (this.kind) {
            case 0: {
                // The activity's result registry writes its state into this fresh Bundle.
                Bundle outState = new Bundle();
                ((ComponentActivity) this.source).getActivityResultRegistry().onSaveInstanceState(outState);
                return outState;
            }
            case 1:
                FragmentHost host = (FragmentHost) this.source;
                // Keep advancing until nothing is left to move before recording the stop.
                while (FragmentHost.advanceState(host.getHostManager())) {
                }
                // This kind saves nothing itself: it stops the host and returns an empty Bundle.
                host.registry.handleEvent(androidx.lifecycle.Lifecycle.Event.ON_STOP);
                return new Bundle();
            case 2:
                return ((FeatureBase) this.source).saveStateBundle();
            default:
                return SavedStateHolder.save((SavedStateHolder) this.source);
        }
    }
}
