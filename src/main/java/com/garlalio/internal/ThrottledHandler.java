/*
 * Bundles a Handler with a FutureHolder tracker, a timeout task built around this instance, and
 * pending, active and last-time fields that start false and zero.
 */
package com.garlalio.internal;

import android.os.Handler;

public final class ThrottledHandler {
    public final Handler handler;
    public final FutureHolder tracker;
    public final ActionListener2 timeoutTask;
    public boolean pending;
    public boolean active;
    public long lastTime;

    public ThrottledHandler(Handler handler) {
        FutureHolder commandHandler = new FutureHolder();
        this.timeoutTask = new ActionListener2(this, 11);
        this.handler = handler;
        this.tracker = commandHandler;
    }
}
