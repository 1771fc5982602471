/*
 * Exposes an enabled flag as a BooleanSupplier: kind 0 calls isEnabled on a diagnostics reporter,
 * any other kind reads a bubble view's enabled field, and the target is cast on each call.
 */
package com.garlalio.internal;

import java.util.function.BooleanSupplier;

public final class BooleanSupplierAdapter implements BooleanSupplier {
    public final int kind;
    public final Object target;

    public BooleanSupplierAdapter(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // java.util.function.BooleanSupplier
    public final boolean getAsBoolean() {
        switch (this.kind) {
            case 0:
                return ((DiagnosticsReporter) this.target).isEnabled();
            default:
                return ((CaviBubbleView) this.target).enabled;
        }
    }
}
