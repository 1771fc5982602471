package com.garlalio.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ThreadLocalRandom;

/**
 * A posted step on an application context, chosen by kind: 3 the car disconnected (stop wireless
 * debugging), 11 and 12 refresh the speed widget connection, and PROFILE (the two-argument
 * constructor of the startup initializer) installs the baseline profile a few seconds after start.
 */
public final class ConnectionListener implements Runnable {
    public static final int PROFILE = -1;
    public final Context context;
    public final int kind;

    public ConnectionListener(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    /** The profile installer's startup step; the initializer itself carries no state. */
    public ConnectionListener(Object initializer, Context context) {
        this(context, PROFILE);
    }

    @Override
    public void run() {
        switch (kind) {
            case 3: {
                boolean stopNow;
                synchronized (WirelessDebugController.class) {
                    // Armed by a connection (CleanupRunnable 12); a disconnect counts once.
                    if (!WirelessDebugController.carDisconnectActive) return;
                    WirelessDebugController.carDisconnectActive = false;
                    // A session or auto-restore still needs debugging: the stop waits for their end.
                    stopNow = !WirelessDebugController.duoSessionActive && !AutoRestoreState.isActive();
                    if (!stopNow) WirelessDebugController.stopPending = true;
                }
                if (stopNow && WirelessDebugController.isStopOnCarDisconnect(context)) {
                    WirelessDebugController.disableWirelessDebugging(context);
                }
                return;
            }
            case 11:
            case 12:
                SpeedWidgetController.getInstance(context).update();
                return;
            default: {
                // Off the start-up path: 5 to 6 s later, on a background thread.
                Context app = context.getApplicationContext();
                new Handler(Looper.getMainLooper()).postDelayed(
                        () -> new Thread(() -> CarViewHelpers3.installProfile(app, Runnable::run, (code, data) -> { }, false),
                                "profile-install").start(),
                        5000L + ThreadLocalRandom.current().nextInt(1000));
            }
        }
    }
}
