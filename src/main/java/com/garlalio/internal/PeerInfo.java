/*
 * Pairs a type byte with a fixed 8191-byte buffer; input beyond 8191 bytes is dropped, and shorter
 * input leaves the remaining bytes zero.
 */
package com.garlalio.internal;

import java.util.Arrays;

public final class PeerInfo {
    public final byte[] data = new byte[8191];
    public final byte type;

    public PeerInfo(byte b, byte[] bArr) {
        this.type = b;
        System.arraycopy(bArr, 0, this.data, 0, Math.min(bArr.length, 8191));
    }

    @Override
    public final String toString() {
        return "PeerInfo{type=" + ((int) this.type) + ", data=" + Arrays.toString(this.data) + "}";
    }
}
