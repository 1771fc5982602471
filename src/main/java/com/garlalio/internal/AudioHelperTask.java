/*
 * Runnable used by AudioFocusController, with one of two modes chosen by kind, and both modes do
 * nothing once the controller's closed flag is set. Kind 0 waits for the AppServices launcher
 * display. While the display is missing it posts the controller's releaseTask after 500 ms, and it
 * reports AUDIO_HELPER_TIMEOUT after 30 tries. Once the display exists it starts a daemon thread
 * that runs an ActionTask with the controller and the display. Any other kind runs the
 * controller's callbacks.
 */
package com.garlalio.internal;

import com.garlalio.youtube.ILauncherDisplay;

public final class AudioHelperTask implements Runnable {

    public final int kind;
    public final AudioFocusController owner;

    public AudioHelperTask(AudioFocusController owner, int kind) {
        this.kind = kind;
        this.owner = owner;

    }

    @Override
    public final void run() {

        switch (this.kind) {
            case 0: {
                AudioFocusController t = this.owner;
                ILauncherDisplay display;
                Thread thread;
                String m;
                if (!t.closed.get()) {
                    AppServices services = AppServices.getInstance(t.context);
                    if (services.isReady()) {
                        display = services.launcherDisplay;
                    } else
                        display = null;

                    if (display == null) {
                        // Retry every 500 ms, giving up after 30 attempts
                        if (++t.state <= 30) {
                            t.mainHandler.postDelayed(t.releaseTask, 500L);
                        } else {
                            m = "AUDIO_HELPER_TIMEOUT";
                            t.handleFailure(m);
                        }
                    } else {
                        thread = new Thread(new ActionTask(1, t, display), "DuoMediaCapture");
                        // A daemon thread does not keep the JVM alive on its own.
                        thread.setDaemon(true);
                        thread.start();
                    }
                }
                return;
            }
            default:
                AudioFocusController t = this.owner;
                if (!t.closed.get()) {
                    Runnable r = t.callbacks;
                    r.run();
                    return;
                }
                return;
        }
    }
}
