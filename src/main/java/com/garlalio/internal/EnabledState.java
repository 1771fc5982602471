/*
 * An ObserverEntry that reports itself enabled unconditionally and hands its source and callback
 * straight to the parent.
 */
package com.garlalio.internal;

import androidx.lifecycle.LiveData;

public final class EnabledState extends ObserverEntry {
    @Override
    public final boolean isEnabled() {
        return true;
    }

    public EnabledState(LiveData<?> source, ResultCallback4 callback) {
		super(source, callback);
	}
}
