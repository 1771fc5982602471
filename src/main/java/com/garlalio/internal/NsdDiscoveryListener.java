/*
 * Receives network service discovery callbacks and resolves found services one at a time. Each
 * found service is posted to the shared handler as an action task. resolveNext takes services from
 * pendingServices and uses the resolving flag so only one resolve is in flight. The shared
 * stopRequested flag stops discovery once it starts and blocks further resolves, and startLatch is
 * counted down when discovery fails to start.
 */
package com.garlalio.internal;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class NsdDiscoveryListener implements NsdManager.DiscoveryListener {
    public final NsdManager nsdManager;
    public final AtomicBoolean stopRequested;
    public final CountDownLatch startLatch;
    public final Handler handler;
    public final HashSet foundServices;
    public final AtomicInteger counter;
    public final ArrayDeque<NsdServiceInfo> pendingServices = new ArrayDeque<>();
    public boolean resolving;

    public NsdDiscoveryListener(NsdManager nsdManager, AtomicBoolean stopRequested, CountDownLatch startLatch, Handler handler, HashSet foundServices, AtomicInteger counter) {
        this.nsdManager = nsdManager;
        this.stopRequested = stopRequested;
        this.startLatch = startLatch;
        this.handler = handler;
        this.foundServices = foundServices;
        this.counter = counter;
    }

    @Override
    public final void onDiscoveryStarted(String serviceType) {
        // If a stop was requested before this callback came, discovery is stopped here, and any
        // error from stopping is ignored.
        if (this.stopRequested.get()) {
            try {
                this.nsdManager.stopServiceDiscovery(this);
            } catch (RuntimeException ignored) {
            }
        }
    }

    @Override
    public final void onServiceFound(NsdServiceInfo serviceInfo) {
        // The found service goes to the handler instead of being handled on the discovery callback
        // thread.
        this.handler.post(new ActionTask(13, this, serviceInfo));
    }

    @Override
    public final void onServiceLost(NsdServiceInfo serviceInfo) {
    }

    @Override
    public final void onDiscoveryStopped(String serviceType) {
    }

    @Override
    public final void onStartDiscoveryFailed(String serviceType, int errorCode) {
        // Releases whoever waits on the latch, so they do not block when discovery never starts.
        this.startLatch.countDown();
    }

    @Override
    public final void onStopDiscoveryFailed(String serviceType, int errorCode) {
    }

    /**
     * Starts at most one resolve: nothing happens when stopped, already resolving or when the
     * queue is empty. If resolveService throws right away, the flag is cleared and the next queued
     * service is tried, repeating until one starts or the queue is empty.
     */
    public final void resolveNext() {
        if (!this.stopRequested.get() && !this.resolving && !this.pendingServices.isEmpty()) {
            NsdServiceInfo nextService = this.pendingServices.remove();
            this.resolving = true;
            try {
                this.nsdManager.resolveService(nextService, new ServiceResolveListener(this));
            } catch (RuntimeException resolveFailure) {
                this.resolving = false;
                resolveNext();
            }
        }
    }
}
