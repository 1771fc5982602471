/*
 * Converts AES-SIV parameters to and from the proto form held by EncryptedAccountStore.
 * Serializing maps the variant to a prefix type and writes only the key size. Parsing checks the
 * type URL, version and key size, then maps the prefix back through
 * AesSivParameters.fromOutputPrefix.
 */
package com.garlalio.internal;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** AES-SIV parameters to and from their proto form. */
public abstract class AesSivSerialization {
    /**
     * Both written on serialization and required on parsing, so a serialization of any other key
     * type is refused.
     */
    private static final String TYPE_URL = "type.googleapis.com/google.crypto.tink.AesSivKey";

    /** The output prefix type each variant serializes to; LEGACY is never written. */
    public static final Map<KeyMaterialType, OutputPrefixType> VARIANT_PREFIXES;
    // Registry entries; kinds 26 and 27 of the serializer and parser bags fall to their AES-SIV branch.
    public static final PrivateKeyEntry PARAMETERS_SERIALIZER = new PrivateKeyEntry(AesSivParameters.class, new MultiTypeKeyHandler(26));
    public static final NamedReference PARAMETERS_PARSER = new NamedReference(TYPE_URL, new KeyParserFactory(26));
    public static final TypeHandlerBinding KEY_SERIALIZER = new TypeHandlerBinding(KeyHolder2.class, new MultiTypeKeyHandler(27));
    public static final NamedDescriptor KEY_PARSER = new NamedDescriptor(TYPE_URL, new KeyParserFactory(27));

    static {
        // Wrapped as unmodifiable below, so callers can read the map but not change it.
        HashMap<KeyMaterialType, OutputPrefixType> map = new HashMap<>();
        map.put(KeyMaterialType.SIV_TINK, OutputPrefixType.TINK);
        map.put(KeyMaterialType.SIV_CRUNCHY, OutputPrefixType.CRUNCHY);
        map.put(KeyMaterialType.SIV_NO_PREFIX, OutputPrefixType.RAW);
        VARIANT_PREFIXES = Collections.unmodifiableMap(map);
    }

    public static EncryptedAccountStore serializeParameters(AesSivParameters parameters) throws GeneralSecurityException {
        // A variant with no entry in the map, such as another key type's variant, has no prefix
        // and is refused.
        OutputPrefixType outputPrefix = VARIANT_PREFIXES.get(parameters.variant);
        if (outputPrefix == null) {
            throw new GeneralSecurityException("Unable to serialize variant: " + parameters.variant);
        }
        MessageBuilder builder = AesSivKeyFormat.newBuilder();
        builder.copyOnWrite();
        AesSivKeyFormat.setKeySize((AesSivKeyFormat) builder.instance, parameters.keySize);
        // Only keySize is set, so version stays 0, the one value parseParameters accepts. TINK,
        // CRUNCHY and RAW variants therefore round-trip to equal parameters.
        return EncryptedAccountStore.create(TYPE_URL, outputPrefix, ((AesSivKeyFormat) builder.build()).toByteString());
    }

    public static AesSivParameters parseParameters(EncryptedAccountStore serialization) throws GeneralSecurityException {
        if (!TYPE_URL.equals(serialization.secondary)) {
            // A wrong type URL throws the unchecked IllegalArgumentException, not
            // GeneralSecurityException.
            throw new IllegalArgumentException("Wrong type URL in call to AesSivProtoSerialization.parseParameters: " + serialization.secondary);
        }
        AesSivKeyFormat format;
        try {
            format = AesSivKeyFormat.parseFrom((ByteString2) serialization.primary, EmptyMapHolder.INSTANCE);
        } catch (ParseIOException e) {
            // Malformed bytes surface as GeneralSecurityException, with the parse error kept as
            // the cause.
            throw new GeneralSecurityException("Parsing AesSivParameters failed: ", e);
        }
        if (format.getVersion() != 0) {
            throw new GeneralSecurityException("Only version 0 parameters are accepted");
        }
        int keySize = format.getKeySize();
        // A 16-byte key, for example, is refused here with InvalidAlgorithmParameterException, a
        // GeneralSecurityException subclass.
        if (keySize != 32 && keySize != 48 && keySize != 64) {
            throw new InvalidAlgorithmParameterException(String.format(
                    "Invalid key size %d; only 32-byte, 48-byte and 64-byte AES-SIV keys are supported", keySize));
        }
        // context holds the output prefix type. A LEGACY prefix comes back as SIV_CRUNCHY and so
        // serializes later as CRUNCHY.
        return new AesSivParameters(keySize, AesSivParameters.fromOutputPrefix((OutputPrefixType) serialization.context));
    }
}
