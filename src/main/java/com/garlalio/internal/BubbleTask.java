package com.garlalio.internal;

import android.os.SystemClock;

/** A speed-bubble task posted by LayoutOwner, chosen by kind. */
public final class BubbleTask implements Runnable {
    /** Without speed data after this long, the poll opens the Vietmap app once. */
    private static final long LAUNCH_AFTER_MS = 3000L;
    /** Still without data this long after the launch, the user is asked to open it. */
    private static final long NOTIFY_AFTER_MS = 15000L;

    public final LayoutOwner owner;
    public final int kind;

    public BubbleTask(LayoutOwner owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void run() {
        LayoutOwner o = owner;
        if (o.closed) {
            return;
        }
        switch (kind) {
            case 1:
            case 10:
                // After a relayout or on becoming visible, the measured sizes are known.
                if (o.dragEnabled) {
                    o.moveBubble(o.bubbleRoot.getX(), o.bubbleRoot.getY());
                } else {
                    o.restorePosition();
                }
                return;
            case 2:
                o.updateCameraVisibility();
                return;
            case 3:
                o.schedulePoll();
                return;
            case 4:
            case 7:
                o.applyLayout();
                return;
            case 5:
                o.updateBubble();
                return;
            case 6:
                if (!o.dragEnabled) {
                    o.restorePosition();
                }
                return;
            case 8:
                o.refreshState();
                return;
            case 9:
                poll(o);
                return;
            case 11:
                o.setWidgetVisible(CarViewPrefs.isVietmapSpeedWidgetAa(o.appContext));
                return;
            case 12:
                if (!CarViewPrefs.isSpeedBubbleMoveButtonEnabled(o.appContext)) {
                    o.setExpanded(false);
                }
                o.applyLayout();
                return;
            default:
                throw new IllegalArgumentException("kind " + kind);
        }
    }

    /** One tick of the one-second auto-start poll that schedulePoll arms. */
    private void poll(LayoutOwner o) {
        if (!o.canShowSpeed()) {
            o.clearPoll();
            return;
        }
        o.pollCount++;
        SpeedWidgetController.refresh(o.appContext);
        if (!SpeedWidgetController.isWidgetAvailable(o.appContext)) {
            o.setBubbleImage(SpeedWidgetController.getSnapshot());
        }
        if (o.bubbleShown) {
            // Data arrived: a pending "open Vietmap" request is no longer needed.
            if (o.flagB) {
                o.flagB = false;
                LayoutOwner.cancelOpenRequiredNotification(o.appContext);
            }
        } else {
            long waited = SystemClock.elapsedRealtime() - o.pollStartTime;
            if (!o.flagA && waited >= LAUNCH_AFTER_MS) {
                o.flagA = true;
                LayoutOwner.launchAlertActivity(o.appContext);
            } else if (o.flagA && !o.flagB && waited >= NOTIFY_AFTER_MS) {
                o.flagB = true;
                LayoutOwner.notifyOpenRequired(o.appContext);
            }
        }
        o.handler.postDelayed(this, 1000);
    }
}
