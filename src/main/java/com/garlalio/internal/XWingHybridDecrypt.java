package com.garlalio.internal;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.util.Arrays;

import org.conscrypt.HpkeContextRecipient;

/** HPKE decryption with the X-Wing KEM, done by Conscrypt's HPKE. */
public final class XWingHybridDecrypt implements ByteTransform {
    /** HPKE here runs with empty associated data. */
    public static final byte[] EMPTY_KEY = new byte[0];
    /** Message and context info of the round trip that checks a key pair. */
    public static final byte[] TEST_MESSAGE = "X-Wing key pair check".getBytes(StandardCharsets.UTF_8);
    public static final byte[] TEST_CONTEXT = "context info".getBytes(StandardCharsets.UTF_8);
    /** The X-Wing encapsulation is 1120 bytes. */
    static final int ENCAPSULATED_LENGTH = 1120;

    private final PrivateKey privateKey;
    private final String suite;
    private final byte[] outputPrefix;

    /** {@code kemId} is X-Wing's, which fixes the encapsulation length. */
    public XWingHybridDecrypt(PrivateKey privateKey, String suite, byte[] kemId, byte[] outputPrefix) {
        this.privateKey = privateKey;
        this.suite = suite;
        this.outputPrefix = outputPrefix;
    }

    @Override
    public byte[] transform(byte[] ciphertext, byte[] contextInfo) throws GeneralSecurityException {
        if (ciphertext.length < outputPrefix.length + ENCAPSULATED_LENGTH) {
            throw new GeneralSecurityException("Ciphertext is too short.");
        }
        if (!ByteArrays.startsWith(outputPrefix, ciphertext)) {
            throw new GeneralSecurityException("Invalid ciphertext (output prefix mismatch)");
        }
        int end = outputPrefix.length + ENCAPSULATED_LENGTH;
        HpkeContextRecipient recipient = HpkeContextRecipient.getInstance(suite, SecurityProviders.conscrypt());
        recipient.init(Arrays.copyOfRange(ciphertext, outputPrefix.length, end), privateKey, contextInfo);
        return recipient.open(Arrays.copyOfRange(ciphertext, end, ciphertext.length), EMPTY_KEY);
    }
}
