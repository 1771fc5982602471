/*
 * Runs one of three actions on a SpeedWidgetController, chosen by kind, and does nothing once that
 * controller is no longer SpeedWidgetController.instance, so tasks still queued for a replaced
 * controller have no effect.
 */
package com.garlalio.internal;

public final class ControllerActionTask implements Runnable {
    public final int kind;
    public final SpeedWidgetController controller;

    public ControllerActionTask(SpeedWidgetController controller, int kind) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public final void run() {
        // Kind 0 and any unknown kind refresh the controller; kind 1 checks expiry and then
        // refreshes, and only while the controller is listening; kind 2 only checks expiry.
        switch (this.kind) {
            case 0:
                if (SpeedWidgetController.instance == this.controller) {
                    this.controller.update();
                }
                break;
            case 1:
                if (SpeedWidgetController.instance == this.controller && this.controller.listening) {
                    this.controller.checkExpiry();
                    this.controller.update();
                }
                break;
            case 2:
                if (SpeedWidgetController.instance == this.controller) {
                    this.controller.checkExpiry();
                }
                break;
            default:
                if (SpeedWidgetController.instance == this.controller) {
                    this.controller.update();
                }
        }

    }
}
