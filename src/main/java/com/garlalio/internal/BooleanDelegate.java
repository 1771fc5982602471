/*
 * Adapts one of three visibility checks on a CarBrowserActivity to a BooleanSupplier, chosen by an
 * integer kind fixed at construction.
 */
package com.garlalio.internal;

import java.util.function.BooleanSupplier;

public final class BooleanDelegate implements BooleanSupplier {
    public final int kind;
    public final CarBrowserActivity source;
    public BooleanDelegate(final CarBrowserActivity source, final int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final boolean getAsBoolean() {
        // Kind 0 checks fullscreen with false, kind 1 checks search, and any other value, not only
        // 2, checks fullscreen with true.
        switch (this.kind) {
            case 0: {
                return CarBrowserActivity.isFullscreenShownFor(this.source, false);
            }
            case 1: {
                return CarBrowserActivity.isSearchShown(this.source);
            }
            default: {
                return CarBrowserActivity.isFullscreenShownFor(this.source, true);
            }
        }
    }
}
