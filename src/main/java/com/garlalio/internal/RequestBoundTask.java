package com.garlalio.internal;

import com.garlalio.youtube.VoiceController;

/**
 * A VoiceController step bound to the request it was posted for; it does nothing once that request
 * has ended. Kinds 0 (the one retry after a busy recognizer) and 1 (the audio is free) start the
 * recognizer; any other kind takes the quick reply off the screen.
 */
public final class RequestBoundTask implements Runnable {
    public final VoiceController controller;
    public final long requestId;
    public final int kind;

    public RequestBoundTask(VoiceController controller, long requestId, int kind) {
        this.controller = controller;
        this.requestId = requestId;
        this.kind = kind;
    }

    @Override
    public void run() {
        VoiceController controller = this.controller;
        if (controller.destroyed || requestId != controller.requestId) {
            return;
        }
        if (kind == 0 || kind == 1) {
            if (controller.listening && !controller.idle) {
                controller.idleRunnable.run();
            }
            return;
        }
        controller.ui.dismissDialog();
    }
}
