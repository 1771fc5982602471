package com.garlalio.internal;

import androidx.car.app.Screen;

/** Runs one deferred step on target; kind picks the step and the type target is cast to. */
public final class LongPressRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public LongPressRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                ((KeyPressState) target).onLongPress();
                return;
            case 1:
                // Stops the Waze bridge socket server; runs on its own thread.
                try {
                    ((HlpSocketClient) target).stop();
                } catch (Exception e) {
                    if (e instanceof InterruptedException) {
                        Thread.currentThread().interrupt();
                    }
                }
                return;
            case 5:
                ((DistanceLinkController) target).refresh();
                return;
            case 7:
                ((GreetingMp3Panel) target).refresh();
                return;
            case 10:
                ((GreetingAudioPlayer) target).stopPlayback();
                return;
            case 11: {
                // Counts the shown attempts down once a second, then leaves the car app.
                LicenseScreen screen = (LicenseScreen) target;
                if (screen.getLifecycle().getCurrentState() == androidx.lifecycle.Lifecycle.State.DESTROYED) {
                    return;
                }
                if (screen.attempts > 1) {
                    screen.attempts--;
                    screen.invalidate();
                    screen.handler.postDelayed(this, 1000L);
                } else {
                    screen.getCarContext().finishCarApp();
                }
                return;
            }
            case 20:
                ((PageInputBridge) target).injectFocusScript();
                return;
            case 21:
                ((ActiveGuard) target).release();
                return;
            default:
                // 14..19: a settings screen whose preference changed redraws itself.
                ((Screen) target).invalidate();
                return;
        }
    }
}
