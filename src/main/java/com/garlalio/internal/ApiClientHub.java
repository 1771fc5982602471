package com.garlalio.internal;

import android.os.Handler;

import com.google.android.gms.common.internal.RootTelemetryConfiguration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's API connection manager: each API's connection (MatchContext) by its key, and the
 * handler its messages (18 = a call's telemetry record) go to.
 */
public final class ApiClientHub {
    public final Map clients = new ConcurrentHashMap();
    public final Handler handler;
    /** Set when the telemetry service refused the records. */
    public boolean telemetryDisabled;

    public ApiClientHub(Handler handler) {
        this.handler = handler;
    }

    /** Call telemetry is on unless refused, or switched off by the root configuration (FutureHolder.getInstance()). */
    public boolean isTelemetryEnabled() {
        if (telemetryDisabled) {
            return false;
        }
        RootTelemetryConfiguration config = (RootTelemetryConfiguration) FutureHolder.getInstance().delegate;
        return config == null || config.getMethodInvocationTelemetryEnabled();
    }
}
