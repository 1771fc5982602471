/*
 * Holds the AES-SIV registration constants and a key-size check. All four constants are built once
 * in the static initializer, and checkKeySize accepts only 64-byte keys.
 */
package com.garlalio.internal;

import java.security.InvalidAlgorithmParameterException;

public abstract class AesSivKeyRegistry {
    public static final EmptyHolder AES_SIV_KEY_MANAGER;
    public static final KeyTypeDescriptor AES_SIV_KEY_TYPE;
    public static final AeadKeyFactory AES_SIV_CACHE;
    public static final KeyManagerWrapper AES_SIV_TEMPLATE;

    static {
        AES_SIV_TEMPLATE = new KeyManagerWrapper(new MultiTypeKeyHandler(26), KeyHolder2.class, Marker3.class);
        // Called only for its side effect, because the returned instance is discarded.
        ProtoMessage.defaultInstanceOf(AesSivKeyProto.class);
        AES_SIV_KEY_TYPE = new KeyTypeDescriptor("type.googleapis.com/google.crypto.tink.AesSivKey", Marker3.class, 3);
        AES_SIV_KEY_MANAGER = new EmptyHolder();
        AES_SIV_CACHE = new AeadKeyFactory(16);
    }

    /**
     * Any size other than 64 throws, for example 32, with a message built from the size and the
     * two text parts.
     */
    public static void checkKeySize(AesSivParameters keyParams) throws InvalidAlgorithmParameterException {
        int keySize = keyParams.keySize;
        if (keySize != 64) {
            throw new InvalidAlgorithmParameterException(MathUtil.concatIntAndStrings(keySize, "invalid key size: ", ". Valid keys must have 64 bytes."));
        }
    }
}
