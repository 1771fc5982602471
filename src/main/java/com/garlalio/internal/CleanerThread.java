package com.garlalio.internal;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Daemon thread that cleans the entries of a {@link CleanerRegistry} as they are enqueued. */
public final class CleanerThread extends Thread {
    public final CleanerRegistry registry;

    public CleanerThread(CleanerRegistry registry) {
        super("CleanerThread");
        this.registry = registry;
        setDaemon(true);
    }

    @Override
    public final void run() {
        while (true) {
            try {
                ((CleanerEntry) registry.referenceQueue.remove()).clean();
            } catch (InterruptedException e) {
                return;
            } catch (RuntimeException e) {
                Logger.getLogger(CleanerRegistry.class.getName()).log(Level.WARNING, "Cleaner task failed", e);
            }
        }
    }
}
