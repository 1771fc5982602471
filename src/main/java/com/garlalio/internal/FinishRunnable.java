/*
 * Closes the car app for a VirtualDisplayScreen, either unconditionally or only when the launcher
 * is disabled, depending on the mode given at construction.
 */
package com.garlalio.internal;

public final class FinishRunnable implements Runnable {
    public final int switching_field;
    public final VirtualDisplayScreen screen;

    public FinishRunnable(VirtualDisplayScreen virtualDisplayScreen, int i) {
        this.switching_field = i;
        this.screen = virtualDisplayScreen;
    }

    @Override
    public final void run() {
        switch (this.switching_field) {
            case 0:
                VirtualDisplayScreen virtualDisplayScreen = this.screen;
                // In mode 0 the screen keeps running for as long as the launcher is enabled.
                if (!LauncherState.isLauncherEnabled(virtualDisplayScreen.getCarContext())) {
                    virtualDisplayScreen.destroy();
                    virtualDisplayScreen.getCarContext().finishCarApp();
                    return;
                }
                return;
            default:
                VirtualDisplayScreen virtualDisplayScreen2 = this.screen;
                // In both modes the screen is destroyed before the car app is finished.
                virtualDisplayScreen2.destroy();
                virtualDisplayScreen2.getCarContext().finishCarApp();
                return;
        }
    }
}
