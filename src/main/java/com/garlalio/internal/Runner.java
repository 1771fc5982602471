/*
 * A Runnable that performs one action on a CarBrowserActivity, chosen by kind. Kind 0 forwards a
 * retry when ready, 1 opens the notification-listener settings and 2 opens the app details
 * settings. Kind 3 shows the bubble widget, and any other kind hides it.
 */
package com.garlalio.internal;

public final class Runner implements Runnable {
    public final int kind;
    public final CarBrowserActivity target;

    public Runner(CarBrowserActivity carBrowserActivity, int i) {
        this.kind = i;
        this.target = carBrowserActivity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                CarBrowserActivity.forwardRetryIfReady(this.target);
                return;
            case 1:
                SetupHelper.openNotificationListenerSettings(this.target);
                return;
            case 2:
                SetupHelper.openAppDetailsSettings(this.target);
                return;
            case 3:
                CarBrowserActivity.accessBubbleController(this.target).setWidgetVisible(true);
                return;
            default:
                CarBrowserActivity.accessBubbleController(this.target).setWidgetVisible(false);
                return;
        }
    }
}
