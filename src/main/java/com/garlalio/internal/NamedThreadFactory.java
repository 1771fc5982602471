/*
 * Thread factory whose kind, fixed at construction, chooses the thread name and whether the thread
 * is a daemon.
 */
package com.garlalio.internal;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final int kind;

    public NamedThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable r) {
        Thread thread;
        // Kinds 0 to 6 each have their own thread name, and any other kind gets the default name.
        switch (this.kind) {
            case 0:
                thread = new Thread(r, "CaviAutoUpdates");
                thread.setDaemon(true);
                return thread;
            // Kinds 1 to 3 skip setDaemon, so those threads inherit daemon status from the thread
            // calling newThread; every other kind is set to daemon.
            case 1:
                return new Thread(r, "cavi-history");
            case 2:
                return new Thread(r, "cavi-wake");
            case 3:
                return new Thread(r, "DuoMediaKeys");
            case 4:
                thread = new Thread(r, "DuoMediaKeyObserver");
                thread.setDaemon(true);
                return thread;
            case 5:
                thread = new Thread(r, "distance-companion");
                thread.setDaemon(true);
                return thread;
            case 6:
                thread = new Thread(r, "DuoCorePrepare");
                thread.setDaemon(true);
                return thread;
            default:
                thread = new Thread(r, "Live-alert-deadline");
                thread.setDaemon(true);
                return thread;
        }
    }
}
