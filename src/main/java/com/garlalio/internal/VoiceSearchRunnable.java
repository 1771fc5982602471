package com.garlalio.internal;

/** Kind 0 is the deferred start once the media service has connected; any other kind stops listening. */
public final class VoiceSearchRunnable implements Runnable {
    public final VoiceSearchController controller;
    public final int kind;

    public VoiceSearchRunnable(VoiceSearchController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            controller.pendingStart = false;
            controller.startVoice();
            return;
        }
        controller.stopVoice();
    }
}
