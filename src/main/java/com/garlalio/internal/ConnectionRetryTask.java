/*
 * Polls until a Bluetooth address probe built on the activity reports ready, then runs a
 * GreetingMp3ImportRunnable with that probe on a new single-thread executor. While the probe is
 * not ready, the probe is closed and this same instance is reposted on the handler until the
 * deadline passes. After that, the token is released from the restore state and the callback gets
 * false. Every field stays fixed across attempts, because the same instance is reposted each time.
 */
package com.garlalio.internal;

import android.os.Handler;
import android.os.SystemClock;

import com.garlalio.youtube.DirectDuoActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ConnectionRetryTask implements Runnable {
    public final DirectDuoActivity activity;
    public final boolean autoStart;
    public final ResultCallback callback;
    /**
     * Compared with SystemClock.elapsedRealtime, so it must be on that clock, not wall time; for
     * example, with deadline = start + 1000 the task runs at about 0, 250, 500 and 750 ms and
     * gives up on the run near 1000.
     */
    public final long deadline;
    public final Handler handler;
    public final Object token;
    public final AutoRestoreState target;

    public ConnectionRetryTask(DirectDuoActivity directDuoActivity, boolean z, AutoRestoreState autoRestoreState, Object obj, ResultCallback resultCallback, long j, Handler handler) {
        this.activity = directDuoActivity;
        this.autoStart = z;
        this.target = autoRestoreState;
        this.token = obj;
        this.callback = resultCallback;
        this.deadline = j;
        this.handler = handler;
    }

    @Override // java.lang.Runnable
    public final void run() {
        DirectDuoActivity directDuoActivity = this.activity;
        BluetoothAddressProbe bluetoothAddressProbe = new BluetoothAddressProbe(directDuoActivity);
        boolean ready = bluetoothAddressProbe.isReady();
        Object obj = this.token;
        AutoRestoreState autoRestoreState = this.target;
        ResultCallback resultCallback = this.callback;
        if (ready) {
            KeyEventConsumer keyEventConsumer = new KeyEventConsumer(autoRestoreState, obj, resultCallback, 0);
            ExecutorService newSingleThreadExecutor = Executors.newSingleThreadExecutor();
            newSingleThreadExecutor.execute(new GreetingMp3ImportRunnable(bluetoothAddressProbe, this.autoStart, directDuoActivity, newSingleThreadExecutor, keyEventConsumer));
        } else {
            // A probe that is not ready is closed before any retry, and each attempt builds a
            // fresh one.
            bluetoothAddressProbe.close();
            // Poll again every 250 ms until the deadline passes
            if (SystemClock.elapsedRealtime() < this.deadline) {
                this.handler.postDelayed(this, 250L);
            } else {
                autoRestoreState.release(obj);
                resultCallback.accept(Boolean.FALSE);
            }
        }
    }
}
