package com.garlalio.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.IBinder;
import android.os.PowerManager;

/**
 * Power of the phone's own panel, driven from the shell-side display helper: the built-in panel
 * can go dark while the system (and the pane displays) stay awake. The constructor throws when
 * the platform offers no built-in display token; the helper then works without it.
 */
@SuppressLint({"PrivateApi", "DiscouragedPrivateApi", "WakelockTimeout"})
public final class InternalPanelController implements AutoCloseable {
    private static final int POWER_MODE_OFF = 0;
    private static final int POWER_MODE_NORMAL = 2;
    public final PowerManager power;
    public final IBinder panelToken;
    public final Class<?> surfaceControl;
    public PowerManager.WakeLock keepAwake;
    public boolean panelOff;

    public InternalPanelController() throws ReflectiveOperationException {
        Context context = ProjectionUtils.getShellContext();
        power = context.getSystemService(PowerManager.class);
        surfaceControl = Class.forName("android.view.SurfaceControl");
        IBinder token;
        try {
            token = (IBinder) surfaceControl.getMethod("getInternalDisplayToken").invoke(null);
        } catch (NoSuchMethodException e) {
            token = (IBinder) surfaceControl.getMethod("getBuiltInDisplay", int.class).invoke(null, 0);
        }
        if (token == null) throw new IllegalStateException("No internal panel");
        panelToken = token;
    }

    public boolean isScreenOn() {
        return power.isInteractive();
    }

    /** Wakes the phone if it sleeps, so the projection keeps running. */
    @SuppressWarnings("deprecation")
    public void acquireProjectionLock() {
        PowerManager.WakeLock wake = power.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "cva:projection");
        wake.acquire(1000);
    }

    /** Holds (true) or lets go of (false) the lock that keeps the system awake. */
    @SuppressWarnings("deprecation")
    public synchronized void setScreenOn(boolean stayAwake) {
        if (stayAwake && keepAwake == null) {
            keepAwake = power.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "cva:panel");
            keepAwake.acquire();
        } else if (!stayAwake && keepAwake != null) {
            keepAwake.release();
            keepAwake = null;
        }
    }

    /** Turns the built-in panel dark (true) or back to normal (false). */
    public synchronized void setPanelMode(boolean off) throws ReflectiveOperationException {
        surfaceControl.getMethod("setDisplayPowerMode", IBinder.class, int.class)
                .invoke(null, panelToken, off ? POWER_MODE_OFF : POWER_MODE_NORMAL);
        panelOff = off;
    }

    /** Back to the phone's own state: panel on if this turned it off, no lock held. */
    @Override
    public synchronized void close() {
        if (panelOff) {
            try {
                setPanelMode(false);
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                // The system restores the panel at its next power change.
            }
        }
        setScreenOn(false);
    }
}
