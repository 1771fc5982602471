/*
 * Bridges ConnectivityManager callbacks to a connect step that waits on the latch. onAvailable
 * stores the network and then releases the latch. onUnavailable releases it without changing the
 * reference. Later, onLost fails the owner with an IOException only for the stored network and
 * only while the owner is not closed.
 */
package com.garlalio.internal;

import android.net.ConnectivityManager;
import android.net.Network;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

public final class NetworkAvailabilityCallback extends ConnectivityManager.NetworkCallback {
        public NetworkAvailabilityCallback(WirelessConnection owner, AtomicReference networkRef, CountDownLatch connectLatch) {
            this.owner = owner;
            this.networkRef = networkRef;
            this.connectLatch = connectLatch;
        }

        public final WirelessConnection owner;
        public final AtomicReference networkRef;
        public final CountDownLatch connectLatch;

        @Override
        public void onAvailable(Network network) {
            networkRef.set(network);
            connectLatch.countDown();
        }

        @Override
        public void onUnavailable() {
            connectLatch.countDown();
        }

        @Override
        public void onLost(Network network) {
            if (network.equals(networkRef.get()) && !owner.closed.get()) {
                owner.fail(new IOException("Car Wi-Fi disconnected"));
            }
        }
    }
