package com.garlalio.internal;

import com.garlalio.duo.api.ProjectionEngine;

import java.io.IOException;

/**
 * Routes wireless callbacks to a {@link WirelessConnection}.
 */
public final class WirelessEventForwarder implements ProjectionEngine.WirelessListener {
    public final WirelessConnection session;

    /**
     * Binds callbacks to one connection.
     *
     * @param session connection that owns the wireless setup request
     */
    public WirelessEventForwarder(WirelessConnection session) {
        this.session = session;
    }

    /**
     * Fails the connection unless it is already closed.
     *
     * @param e nullable closure cause
     */
    @Override
    public void closed(IOException e) {
        WirelessConnection session = this.session;
        // A connection that is already closed is not failed again.
        if (!session.closed.get()) {
            // A null cause is replaced by a fixed message, so fail always receives an exception.
            session.fail(e == null ? new IOException("Car Bluetooth disconnected") : e);
        }
    }

    /**
     * Hands received credentials to the connection's executor.
     *
     * @param credentials credentials reported by the car
     */
    @Override
    public void network(ProjectionEngine.WirelessCredentials credentials) {
        // Credentials are handled on the connection's executor, not on the callback thread.
        session.executor.execute(new ActionTask(10, this, credentials));
    }
}
