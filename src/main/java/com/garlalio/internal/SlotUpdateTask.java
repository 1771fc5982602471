/*
 * Reports the outcome of a launch on a secondary display back to the launcher view. The kind value
 * chooses between showing an error, moving to the creating state, or clearing the launching flag
 * and showing an error. Every branch first checks isCurrent for the display and slot index
 * captured at construction, so a result for a slot that has since changed is dropped. Constructor
 * arguments come as owner, display, index, then kind.
 */
package com.garlalio.internal;

import android.view.View;


public final class SlotUpdateTask implements Runnable {
    public final int kind;
    public final AppLauncherView owner;
    public final SecondaryDisplay item;
    public final int index;

    public SlotUpdateTask(AppLauncherView appLauncherView, SecondaryDisplay display, int i, int i2) {
        this.kind = i2;
        this.owner = appLauncherView;
        this.item = display;
        this.index = i;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                SecondaryDisplay display = this.item;
                int index2 = this.index;
                AppLauncherView appLauncherView = this.owner;
                if (appLauncherView.isCurrent(display, index2)) {
                    appLauncherView.showError();
                    return;
                }
                return;
            case 1:
                SecondaryDisplay display2 = this.item;
                int index3 = this.index;
                AppLauncherView appLauncherView2 = this.owner;
                if (appLauncherView2.isCurrent(display2, index3)) {
                    // Launching ends and creating begins, and the overlay is hidden.
                    appLauncherView2.launching = false;
                    appLauncherView2.creating = true;
                    // The flags change before notifyDisplayChanged and scheduleUpdate run, so both
                    // see the new state.
                    appLauncherView2.overlay.setVisibility(View.GONE);
                    appLauncherView2.notifyDisplayChanged();
                    appLauncherView2.scheduleUpdate();
                    return;
                }
                return;
            // Any kind other than 0 and 1 lands here.
            default:
                SecondaryDisplay display3 = this.item;
                int index4 = this.index;
                AppLauncherView appLauncherView3 = this.owner;
                if (appLauncherView3.isCurrent(display3, index4)) {
                    appLauncherView3.launching = false;
                    appLauncherView3.showError();
                    return;
                }
                return;
        }
    }
}
