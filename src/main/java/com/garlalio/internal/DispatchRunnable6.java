package com.garlalio.internal;

import android.app.Activity;

import java.util.ArrayList;

/** Runs one of several main-thread tasks chosen by kind; target is cast to what that kind expects. */
public final class DispatchRunnable6 implements Runnable {
    public final Object target;
    public final int kind;

    public DispatchRunnable6(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // The app language changed: rebuild the settings screen in the new locale.
                ((Activity) target).recreate();
                return;
            case 7: {
                // Unregisters a speed-widget listener; the last one out schedules the monitor's
                // stop (CleanupRunnable 18 tears it down if nothing re-registered by then).
                SpeedWidgetController.pendingListeners.remove((SpeedWidgetHelper) target);
                if (SpeedWidgetController.pendingListeners.isEmpty() && SpeedWidgetController.sourceCount <= 0) {
                    SpeedWidgetController.stopRequested = true;
                    if (!SpeedWidgetController.stopScheduled) {
                        SpeedWidgetController.stopScheduled = true;
                        SpeedWidgetController.mainHandler.post(new CleanupRunnable(18));
                    }
                }
                return;
            }
            case 8: {
                // A package change may add or remove the Vietmap widget provider.
                SpeedWidgetController controller = (SpeedWidgetController) ((ActionReceiver) target).target;
                controller.widgetInstalledCache = null;
                controller.update();
                return;
            }
            case 9: {
                // The hosted widget redrew: every registered listener reads the new values.
                WidgetHostView view = (WidgetHostView) target;
                if (view.controller.widgetView != view) {
                    return;
                }
                for (SpeedWidgetHelper helper : new ArrayList<SpeedWidgetHelper>(SpeedWidgetController.pendingListeners)) {
                    new DispatchRunnable4(7, helper, view).run();
                }
                return;
            }
            case 10:
                ((WazeBridgeManager) target).refreshBinding();
                return;
            default:
                throw new IllegalArgumentException("kind " + kind);
        }
    }
}
