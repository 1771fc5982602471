package com.garlalio.internal;

import android.content.Context;

/** A task on an application context, chosen by kind. */
public final class ContextTask implements Runnable {
    public final Context context;
    public final int kind;

    public ContextTask(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 13: {
                // Reload: drop the hosted widget and host it again.
                SpeedWidgetController controller = SpeedWidgetController.getInstance(context);
                controller.hideWidget();
                controller.update();
                return;
            }
            case 14:
                // A bubble starts monitoring: hold the speed source (CleanupRunnable 17 lets go).
                SpeedWidgetController.sourceCount++;
                SpeedWidgetController.stopRequested = false;
                SpeedWidgetController.getInstance(context).update();
                return;
            default:
                // Kind 1 (CleanupRunnable 7) belongs to BackgroundLoader, not written yet.
                throw new IllegalArgumentException("kind " + kind);
        }
    }
}
