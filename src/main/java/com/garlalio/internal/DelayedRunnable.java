/*
 * A delayed Runnable that compares a token with its target's current request before acting, so
 * callbacks from an outdated request do nothing. Kind 0 serves GreetingScheduler and any other
 * kind serves VoiceController.
 */
package com.garlalio.internal;

public final class DelayedRunnable implements Runnable {
    public final int kind;

    public final Object target;
    public final long token;
    public final Runnable action;

    public DelayedRunnable(Object target, long token, Runnable action, int kind) {
        this.kind = kind;
        this.target = target;
        this.token = token;
        this.action = action;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                com.garlalio.internal.GreetingScheduler scheduler = (com.garlalio.internal.GreetingScheduler) target;
                // Stale when the scheduler is paused or its generation no longer equals the token.
                if (scheduler.paused || token != scheduler.generation) {
                    return;
                }
                // pending is cleared and the retry cancelled before the action runs.
                scheduler.pending = null;
                if (scheduler.retryTask != null) scheduler.handler.removeCallbacks(scheduler.retryTask);
                scheduler.retryTask = null;
                action.run();
                break;
            default:
                com.garlalio.youtube.VoiceController controller = (com.garlalio.youtube.VoiceController) target;
                if (controller.destroyed || !controller.listening || token != controller.requestId) {
                    return;
                }
                // When the assistant is active the action runs; otherwise listening is restarted.
                if (controller.isAssistantActive()) {
                    action.run();
                } else {
                    controller.restartListening();
                }
                break;
        }
    }
}
