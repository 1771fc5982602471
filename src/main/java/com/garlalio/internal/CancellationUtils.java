package com.garlalio.internal;

import android.os.CancellationSignal;

public final class CancellationUtils {
    public static boolean isCancelled(CancellationSignal cancellationSignal) {
        return cancellationSignal != null && cancellationSignal.isCanceled();
    }
}
