package com.garlalio.internal;

public final class EnabledState extends ObserverEntry {
    @Override
    public final boolean isEnabled() {
        return true;
    }

    public EnabledState(androidx.lifecycle.c source, ResultCallback4 callback) {
		super(source, callback);
	}
}
