/*
 * Seals each message under a fresh data key. encrypt gets parameters for the template from the
 * registry, creates a key, seals that key's serialized value with the remote AEAD, and seals the
 * message with the key's own AEAD. decrypt splits the framing, unseals the key value remotely and
 * parses it with the key manager named by the template's type URL, so both sides depend on the
 * same template.
 */
package com.garlalio.internal;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

/**
 * Envelope encryption: each message gets a fresh data key made from the template, sealed by the
 * remote (KMS) AEAD. Output: the sealed key's length (4 bytes, big-endian), the sealed key, then
 * the message sealed with the data key.
 */
public final class EnvelopeHelper implements AeadPrimitive2 {
    /** The associated data of the data-key sealing: none. */
    public static final byte[] SALT = new byte[0];
    private final ProtoDataMessage dekTemplate;
    private final AeadPrimitive2 remote;

    public EnvelopeHelper(ProtoDataMessage dekTemplate, AeadPrimitive2 remote) {
        this.dekTemplate = dekTemplate;
        this.remote = remote;
    }

    @Override
    public byte[] encrypt(byte[] plaintext, byte[] associatedData) throws GeneralSecurityException {
        // The template is read with the RAW prefix type, so the fresh key has no id requirement,
        // matching the null id passed next.
        Source parameters = KeysetRegistry.INSTANCE.keyDataToSource(
                EncryptedAccountStore.create(dekTemplate.getLabel(), OutputPrefixType.RAW, dekTemplate.getPayload()));
        ObjectEquality dek = KeyManagerHolder.instance.createKey(parameters, null);
        byte[] sealedDek = remote.encrypt(KeysetRegistry.INSTANCE.keyRegistry.get().keyToKeyData(dek).value.toByteArray(), SALT);
        byte[] payload = ((AeadPrimitive2) PrimitiveRegistry.INSTANCE.getPrimitive(dek, AeadPrimitive2.class)).encrypt(plaintext, associatedData);
        // Example: a 40-byte sealed key and a 50-byte payload give 94 bytes, starting 00 00 00 28.
        return ByteBuffer.allocate(4 + sealedDek.length + payload.length).putInt(sealedDek.length).put(sealedDek).put(payload).array();
    }

    @Override
    public byte[] decrypt(byte[] ciphertext, byte[] associatedData) throws GeneralSecurityException {
        try {
            ByteBuffer buffer = ByteBuffer.wrap(ciphertext);
            // With fewer than 4 bytes getInt throws BufferUnderflowException, which the catch
            // turns into the same error as a bad length.
            int length = buffer.getInt();
            // The length must be positive and fit in what follows the 4-byte header; a header read
            // as negative, or one reaching past the end, fails here, so the get calls below cannot
            // overrun.
            if (length <= 0 || length > ciphertext.length - 4) {
                throw new GeneralSecurityException("invalid ciphertext");
            }
            byte[] sealedDek = new byte[length];
            buffer.get(sealedDek);
            // The payload is whatever remains, possibly nothing; the data key's AEAD decides
            // whether that is valid.
            byte[] payload = new byte[buffer.remaining()];
            buffer.get(payload);
            byte[] dek = remote.decrypt(sealedDek, SALT);
            AeadPrimitive2 aead = (AeadPrimitive2) KeyManagerRegistry.INSTANCE.getKeyManager(AeadPrimitive2.class, dekTemplate.getLabel())
                    .getPrimitive(ByteString2.copyFrom(0, dek.length, dek));
            return aead.decrypt(payload, associatedData);
        } catch (BufferUnderflowException e) {
            throw new GeneralSecurityException("invalid ciphertext", e);
        }
    }
}
