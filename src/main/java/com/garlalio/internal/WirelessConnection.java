/*
 * Holds the sockets, wireless projection engine, network callback and buffered streams of one
 * connection, and tears them down. fail and close both flip the shared closed flag with
 * compareAndSet, so whichever runs first calls releaseResources and the other returns at once.
 * Only fail also hands the exception to errorCallback.
 */
package com.garlalio.internal;

import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.garlalio.duo.api.ProjectionEngine;
import com.garlalio.youtube.DirectProjectionService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public final class WirelessConnection implements Closeable {
    public final CertApprovalCallback errorCallback;
    public volatile Socket socket;
    public volatile BluetoothSocket bluetoothSocket;
    public volatile ProjectionEngine.Wireless wirelessEngine;
    public final CertApprovalCallback successCallback;
    public final ExecutorService executor;
    public final Context context;
    public volatile CountDownLatch readyLatch;
    public final AtomicBoolean closed = new AtomicBoolean();
    public final Object lock = new Object();
    public volatile NetworkAvailabilityCallback networkCallback;
    public volatile boolean running;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ActionListener2 timeoutRunnable = new ActionListener2(this, 8);
    public BufferedInputStream inputStream;
    public BufferedOutputStream outputStream;


    public WirelessConnection(DirectProjectionService service, ExecutorService executor,
                       CertApprovalCallback successCallback, CertApprovalCallback errorCallback) {
        this.context = service.getApplicationContext();
        this.executor = executor;
        this.successCallback = successCallback;
        this.errorCallback = errorCallback;
    }

    public final void fail(Exception e) {
        if (!closed.compareAndSet(false, true)) return;
        releaseResources();
        errorCallback.accept(e);
    }

    /**
     * Cancels the pending timeoutRunnable and counts down readyLatch so any waiter wakes. It then
     * closes both sockets and the engine, swallowing IOException on each so one failure does not
     * skip the rest. Calling it directly bypasses the closed flag.
     */
    public final void releaseResources() {
        mainHandler.removeCallbacks(timeoutRunnable);
        CountDownLatch latch = readyLatch;
        if (latch != null) {
            latch.countDown();
        }
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
        try {
            if (bluetoothSocket != null) {
                bluetoothSocket.close();
            }
        } catch (IOException ignored) {
        }
        if (wirelessEngine != null) {
            wirelessEngine.close();
        }
        synchronized (lock) {
            // Taking the callback and nulling the field under lock means only one caller
            // unregisters it. IllegalArgumentException, which ConnectivityManager throws for a
            // callback that is not registered, is ignored.
            NetworkAvailabilityCallback callback = networkCallback;
            networkCallback = null;
            if (callback != null) {
                try {
                    ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
                    cm.unregisterNetworkCallback(callback);
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
    }

    @Override
    public final void close() {
        if (!closed.compareAndSet(false, true)) return;
        releaseResources();
    }
}
