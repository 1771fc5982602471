package com.garlalio.internal;

/** The KMS envelope AEAD key type: keys of that type make AEADs and hold remote key material. */
public abstract class EnvelopeKeyTypes {
    public static final KeyTypeDescriptor DESCRIPTOR =
            new KeyTypeDescriptor("type.googleapis.com/google.crypto.tink.KmsEnvelopeAeadKey", AeadPrimitive2.class, 6);
}
