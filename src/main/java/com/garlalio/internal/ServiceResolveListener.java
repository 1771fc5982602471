/*
 * Handles NSD resolve results for an NsdDiscoveryListener, handing an acceptable service port to
 * it and always posting a completion task to its handler.
 */
package com.garlalio.internal;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.io.IOException;
import java.net.NetworkInterface;

public final class ServiceResolveListener implements NsdManager.ResolveListener {
    public final NsdDiscoveryListener discovery;

    public ServiceResolveListener(NsdDiscoveryListener nsdDiscoveryListener) {
        this.discovery = nsdDiscoveryListener;
    }

    public void notifyDone() {
        this.discovery.handler.post(new ActionListener2(this, 14));
    }

    @Override
    public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
        notifyDone();
    }

    @Override
    public void onServiceResolved(NsdServiceInfo serviceInfo) {
        try {
            // A port is accepted only if discovery is still running, the host is a local interface
            // address or loopback, the port lies in 1 to 65535 and it was not found before; for
            // example port 0 or a remote host is ignored.
            if (!this.discovery.stopRequested.get() && serviceInfo.getHost() != null && (NetworkInterface.getByInetAddress(serviceInfo.getHost()) != null || serviceInfo.getHost().isLoopbackAddress()) && serviceInfo.getPort() > 0 && serviceInfo.getPort() <= 65535 && !this.discovery.foundServices.contains(serviceInfo.getPort())) {
                this.discovery.counter.set(serviceInfo.getPort());
                this.discovery.startLatch.countDown();
            }
        } catch (IOException e) {
            // The address could not be checked; the resolve still counts as done.
        } finally {
            notifyDone();
        }
    }
}
