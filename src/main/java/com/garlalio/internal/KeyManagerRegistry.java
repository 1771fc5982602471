package com.garlalio.internal;

import java.security.GeneralSecurityException;

/**
 * Legacy key managers: a key type registered in KeyTypeRegistry makes primitives straight from its
 * serialized key proto. INSTANCE looks the managers up; getKeyManager returns the one of a type URL.
 */
public final class KeyManagerRegistry {
    public static final KeyManagerRegistry INSTANCE = new KeyManagerRegistry(null);
    private static final KeyPrefixType[] MATERIALS = {KeyPrefixType.SYMMETRIC, KeyPrefixType.ASYMMETRIC_PRIVATE,
            KeyPrefixType.ASYMMETRIC_PUBLIC, KeyPrefixType.REMOTE};
    private final KeyTypeDescriptor descriptor;

    private KeyManagerRegistry(KeyTypeDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    /** The key manager of a type URL, which must make primitives of {@code primitiveClass}. */
    public KeyManagerRegistry getKeyManager(Class primitiveClass, String typeUrl) throws GeneralSecurityException {
        KeyTypeDescriptor found = KeyTypeRegistry.INSTANCE.getDescriptor(typeUrl);
        if (found.primitiveClass != primitiveClass) {
            throw new GeneralSecurityException("Primitive type " + primitiveClass.getName() + " not supported by key manager of type "
                    + typeUrl + ", supported primitive: " + found.primitiveClass.getName());
        }
        return new KeyManagerRegistry(found);
    }

    /** The primitive of a key of this manager's type, from its serialized proto (a raw key, no output prefix). */
    public Object getPrimitive(ByteString2 value) throws GeneralSecurityException {
        int material = descriptor.keyMaterialType;
        TokenVerifier serialization = TokenVerifier.create(descriptor.typeUrl, value,
                material >= 3 && material <= 6 ? MATERIALS[material - 3] : KeyPrefixType.UNKNOWN_KEY_MATERIAL, OutputPrefixType.RAW, null);
        ObjectEquality key = KeysetRegistry.INSTANCE.keyRegistry.get().parseKey(serialization);
        return PrimitiveRegistry.INSTANCE.getPrimitive(key, descriptor.primitiveClass);
    }
}
