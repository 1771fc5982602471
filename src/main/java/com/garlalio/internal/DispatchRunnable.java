/*
 * Defers one of two session actions as a Runnable. Kind 0 launches the session's target, and any
 * other kind makes the session reconnect. Both actions go through static helpers on
 * CarViewSession.
 */
package com.garlalio.internal;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final CarViewAppService.CarViewSession session;

    public DispatchRunnable(CarViewAppService.CarViewSession carViewSession, int n) {
        this.kind = n;
        this.session = carViewSession;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                CarViewAppService.CarViewSession.launchTargetFor(this.session);
                return;
            }
            default: {
                CarViewAppService.CarViewSession.reconnectFor(this.session);
                return;
            }
        }
    }
}
