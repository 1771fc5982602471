package com.garlalio.internal;

import com.garlalio.youtube.DirectProjectionService;

/**
 * Service work posted by the screens and the session's parts. Kind 1: phone Bluetooth may have
 * become usable, so the USB session's pairing check starts again. Kind 2 (video) and 3 (audio):
 * that part's state changed; the notification shows the session's state anew.
 */
public final class ProjectionCallback2 implements Runnable {
    public final DirectProjectionService service;
    public final int kind;

    public ProjectionCallback2(DirectProjectionService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (DirectProjectionService.instance != service) {
            return;
        }
        if (kind == 1) {
            if (service.usbSession != null) {
                service.usbSession.start();
            }
        } else {
            service.refreshNotification();
        }
    }
}
