package com.garlalio.internal;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * The app's view of one shell-side display helper process. The helper reports through this
 * receiver (its "lifecycle"): code 0 with its process stat when it starts, then its exit code.
 */
public final class HelperProcessMonitor extends ResultReceiver implements AutoCloseable {
    public final Context context;
    public final long startedAt = SystemClock.elapsedRealtime();
    public final java.util.concurrent.CountDownLatch wakeLatch = new java.util.concurrent.CountDownLatch(1);
    public volatile long lastReplyAt;
    public volatile String lastRequest = "NONE";
    public volatile Bundle helperStat;
    public volatile int exitCode = -1;
    public volatile boolean closed;

    public HelperProcessMonitor(Context context) {
        super(new Handler(Looper.getMainLooper()));
        this.context = context;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (resultCode == 0) {
            helperStat = resultData;
        } else {
            // The helper has ended: whoever waits on it stops waiting.
            exitCode = resultCode;
            wakeLatch.countDown();
        }
    }

    /** Records a connection event with what is known of the helper at this moment. */
    public void sendEvent(int code) {
        Bundle stat = helperStat;
        long now = SystemClock.elapsedRealtime();
        ClosedStates.recordEvent(context, code, "request=" + lastRequest
                + " reply_age=" + (lastReplyAt == 0 ? -1 : now - lastReplyAt)
                + " age=" + (now - startedAt)
                + " helper_pid=" + (stat == null ? -1 : stat.getInt("pid", -1))
                + " exit=" + exitCode);
    }

    @Override
    public void close() {
        closed = true;
        wakeLatch.countDown();
    }

    /** This process's id, uid and /proc stat line, as the helper reports them at start. */
    public static Bundle readSelfStat() {
        Bundle stat = new Bundle();
        stat.putInt("pid", android.os.Process.myPid());
        stat.putInt("uid", android.os.Process.myUid());
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/stat"))) {
            String line = reader.readLine();
            if (line != null) stat.putString("stat", line);
        } catch (IOException ignored) {
            // The stat line is optional.
        }
        return stat;
    }
}
