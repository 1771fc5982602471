/*
 * Runs one of three deferred actions on the cache of a GreetingListener, selected by kind. Each
 * action first checks that the cache's currentId, written as a decimal string, still equals the id
 * captured when the task was built. A task queued for an earlier greeting therefore does nothing.
 */
package com.garlalio.internal;

public final class DelayedTaskRunnable implements Runnable {
    public final int kind;
    public final GreetingListener listener;
    public final String id;

    public DelayedTaskRunnable(GreetingListener listener, String id, int n) {
        this.kind = n;
        this.listener = listener;
        this.id = id;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                GreetingCache greetingCache = this.listener.cache;
                // Kind 0 also requires the cache not to be released and its engine to be present;
                // if either fails, no timeout is scheduled.
                if (!greetingCache.released && greetingCache.engine != null && Long.toString(greetingCache.currentId).equals(this.id)) {
                    long currentId = greetingCache.currentId;
                    long timeout = greetingCache.durationMs;
                    // A durationMs of zero or less means no known duration. For example, 100
                    // characters give 15000 + 22000 = 37000 ms, while 3000 characters give 675000
                    // ms, which is capped to 600000.
                    if (timeout <= 0L) {
                        String text = greetingCache.text;
                        // Estimate: 15 s plus 220 ms per character, capped at 10 minutes.
                        timeout = Math.min(600000L, 15000L + (text != null ? 220L * (long)text.length() : 0L));
                    }
                    greetingCache.scheduleTimeout(currentId, timeout);
                    return;
                }
                return;
            }
            case 1: {
                GreetingCache greetingCache = this.listener.cache;
                if (Long.toString(greetingCache.currentId).equals(this.id)) {
                    // Kind 1 marks the current greeting done.
                    greetingCache.handleDone(greetingCache.currentId);
                    return;
                }
                return;
            }
            default: {
                GreetingCache greetingCache = this.listener.cache;
                if (Long.toString(greetingCache.currentId).equals(this.id)) {
                    // Every other kind stops the current greeting, passing false to handleStop.
                    greetingCache.handleStop(greetingCache.currentId, false);
                }
                return;
            }
        }
    }
}
