// Stand-in for the wireless-debugging pairing client (the SPAKE2 exchange over TLS with the device's
// ADB daemon). No served package does that pairing and it is not rebuilt here: start() refuses, so
// a pairing attempt ends as a failed pairing (ADB_PAIR_FAILED) and nothing is stored as paired.
package com.garlalio.internal;

import java.io.Closeable;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.Certificate;

public final class LocalTunnel implements Closeable {
    public final int port;

    public LocalTunnel(int port, byte[] pairingCode, PrivateKey privateKey, Certificate certificate) {
        this.port = port;
    }

    public void start() throws IOException {
        throw new IOException("Wireless-debugging pairing is not part of this build");
    }

    @Override
    public void close() {
    }
}
