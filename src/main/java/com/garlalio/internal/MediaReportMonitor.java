/*
 * Keeps counts of media reports for a DirectProjectionService and writes a one-line summary to the
 * journal on close. The constructor posts refresher to the given handler right away. close removes
 * pending refresher posts, marks the monitor released and logs the five counts, the registration
 * and the dropped total. isActive is true only while the monitor is not released and the supplied
 * check passes. registration, droppedCount and released are volatile, so close sees values written
 * on other threads.
 */
package com.garlalio.internal;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;

import com.garlalio.youtube.DirectProjectionService;

import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

public final class MediaReportMonitor implements AutoCloseable {

    public final Executor executor;

    public final Context context;

    public final ActionListener2 refresher;

    /**
     * Starts at -1, and close logs whatever value it holds.
     */
    public volatile int registration = -1;

    public volatile long droppedCount;

    public final int[] counts;

    public final Handler handler;

    public final BooleanSupplier sourceCheck;

    public IBinder binder;

    public long startTime;

    public long lastTime;

    public boolean connected;

    public boolean reported;

    public volatile boolean released;

    public MediaReportMonitor(DirectProjectionService svc, Handler handler, Executor executor, BooleanSupplier check) {
        super();

        this.context = svc.getApplicationContext();
        this.refresher = new ActionListener2(this, 7);

        // The five slots are logged in order as NEXT_DOWN, NEXT_UP, OWN, OTHER and SYS.
        this.counts = new int[5];
        this.handler = handler;
        this.executor = executor;
        this.sourceCheck = check;
        handler.post(this.refresher);
    }

    public final boolean isActive() {
        return !released && sourceCheck.getAsBoolean();
    }

    @Override
    public final void close() {
        // A repeated call returns here, so it neither removes callbacks nor logs again.
        if (this.released) {
            return;
        }
        this.released = true;
        // Drops any refresher post still queued on the handler, but a run already in progress is
        // not interrupted.
        this.handler.removeCallbacks(this.refresher);
        // Locking counts gives a consistent snapshot against any code that updates the array under
        // the same lock.
        synchronized (counts) {
            StringBuilder sb = new StringBuilder();
            sb.append("OS_MEDIA_REPORTS NEXT_DOWN=");
            sb.append(counts[0]);
            sb.append(" NEXT_UP=");
            sb.append(counts[1]);
            sb.append(" OWN=");
            sb.append(counts[2]);
            sb.append(" OTHER=");
            sb.append(counts[3]);
            sb.append(" SYS=");
            sb.append(counts[4]);
            sb.append(" REG=");
            sb.append(registration);
            sb.append(" DROP=");
            // The dropped total is capped at 999999 in the log line; e.g. 1200000 is written as
            // 999999.
            sb.append(Math.min(999999L, droppedCount));
            SentinelHolder.logJournalEvent(context, sb.toString());
        }
    }


}
