package com.garlalio.internal;

import android.os.Bundle;

public final class BundleProvider implements BundleProvider2 {
    public final int kind;
    public final Object source;

    public BundleProvider(Object source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Bundle toBundle() {
        switch (this.kind) {
            case 0:
                return androidx.activity.b.g((androidx.activity.b) this.source);
            case 1:
                FragmentHost host = (FragmentHost) this.source;
                // Keep advancing until nothing is left to move before recording the stop.
                while (FragmentHost.advanceState(host.getHostManager())) {
                }
                host.registry.handleEvent(LifecycleEvent.ON_STOP);
                return new Bundle();
            case 2:
                return ((FeatureBase) this.source).saveStateBundle();
            default:
                return SavedStateHolder.save((SavedStateHolder) this.source);
        }
    }
}
