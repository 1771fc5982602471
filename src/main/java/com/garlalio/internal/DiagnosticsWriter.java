/*
 * Stream writer holding a data store, an enabled flag and a diagnostics store that is set later.
 * getResource returns that store only once initialized is true, and it ignores its context
 * argument.
 */
package com.garlalio.internal;

import android.content.Context;

public final class DiagnosticsWriter extends AbstractStreamWriter {
    public boolean initialized;
    public DiagnosticsStore resource;
    public final boolean enabled;

    public DiagnosticsWriter(CoroutineKeys coroutineKeys, DataStore store, boolean enabled) {
        super(0);
        this.store = store;
        this.enabled = enabled;
    }

    public final DiagnosticsStore getResource(Context context) {
        if (this.initialized) {
            return this.resource;
        }
        throw null;
    }
}
