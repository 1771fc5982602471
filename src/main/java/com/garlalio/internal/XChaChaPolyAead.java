package com.garlalio.internal;

import java.security.GeneralSecurityException;
import java.security.Provider;

/**
 * XChaCha20-Poly1305: a 24-byte nonce; HChaCha20 of the key and the nonce's first 16 bytes gives
 * the subkey for ChaCha20-Poly1305 with nonce 0^4 || the last 8 bytes. The JCE offers no HChaCha20,
 * so that one block function is computed here.
 */
public final class XChaChaPolyAead extends ChaChaPolyAead {
    public XChaChaPolyAead(byte[] key, byte[] outputPrefix, Provider provider) throws GeneralSecurityException {
        super(key, outputPrefix, provider, 24);
    }

    @Override
    protected byte[][] innerKeyAndNonce(byte[] nonce) {
        byte[] innerNonce = new byte[12];
        System.arraycopy(nonce, 16, innerNonce, 4, 8);
        return new byte[][] {hChaCha20(key, nonce), innerNonce};
    }

    /** HChaCha20 (draft-irtf-cfrg-xchacha, section 2.2) of a 32-byte key and a 16-byte nonce. */
    public static byte[] hChaCha20(byte[] key, byte[] nonce) {
        int[] s = new int[16];
        s[0] = 0x61707865;
        s[1] = 0x3320646e;
        s[2] = 0x79622d32;
        s[3] = 0x6b206574;
        for (int i = 0; i < 8; i++) {
            s[4 + i] = littleEndian(key, i * 4);
        }
        for (int i = 0; i < 4; i++) {
            s[12 + i] = littleEndian(nonce, i * 4);
        }
        for (int round = 0; round < 10; round++) {
            quarterRound(s, 0, 4, 8, 12);
            quarterRound(s, 1, 5, 9, 13);
            quarterRound(s, 2, 6, 10, 14);
            quarterRound(s, 3, 7, 11, 15);
            quarterRound(s, 0, 5, 10, 15);
            quarterRound(s, 1, 6, 11, 12);
            quarterRound(s, 2, 7, 8, 13);
            quarterRound(s, 3, 4, 9, 14);
        }
        byte[] out = new byte[32];
        int[] words = {s[0], s[1], s[2], s[3], s[12], s[13], s[14], s[15]};
        for (int i = 0; i < 8; i++) {
            for (int b = 0; b < 4; b++) {
                out[i * 4 + b] = (byte) (words[i] >>> (8 * b));
            }
        }
        return out;
    }

    private static int littleEndian(byte[] b, int off) {
        return (b[off] & 255) | (b[off + 1] & 255) << 8 | (b[off + 2] & 255) << 16 | (b[off + 3] & 255) << 24;
    }

    private static void quarterRound(int[] x, int a, int b, int c, int d) {
        x[a] += x[b];
        x[d] = Integer.rotateLeft(x[d] ^ x[a], 16);
        x[c] += x[d];
        x[b] = Integer.rotateLeft(x[b] ^ x[c], 12);
        x[a] += x[b];
        x[d] = Integer.rotateLeft(x[d] ^ x[a], 8);
        x[c] += x[d];
        x[b] = Integer.rotateLeft(x[b] ^ x[c], 7);
    }
}
