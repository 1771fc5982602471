/*
 * Registers the AES-SIV key type with the shared registries once, when the class is first
 * initialized. The primitive wrapper and constructor for the second key type are registered first,
 * in every case. In FIPS mode the method stops there. Otherwise the full set of serializers,
 * parsers, templates and managers is registered only when Futures.isFipsCompliant(1) is true, and
 * a GeneralSecurityException is thrown when it is false.
 */
package com.garlalio.internal;

import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.HashMap;

public abstract class AesSivRegistration {
    public static void registerAesSiv() throws GeneralSecurityException {
        PrimitiveRegistry instance = PrimitiveRegistry.INSTANCE;
        instance.registerPrimitiveWrapper(KeyTypeTag.SECOND_KEY_TYPE);
        instance.registerPrimitiveConstructor(KeyTypeTag.SECOND_KEY_TEMPLATE);
        // An early return here leaves only the two registrations above in place, and raises no
        // error.
        if (FipsUtil.isFipsEnabled()) {
            return;
        }
        KeyManagerWrapper template = AesSivKeyRegistry.AES_SIV_TEMPLATE;
        KeyMaterialType keyMaterialType = KeyMaterialType.SIV_NO_PREFIX;
        if (Futures.isFipsCompliant(1)) {
            PrivateKeyEntry entry = AesSivSerialization.PARAMETERS_SERIALIZER;
            KeysetRegistry registry2 = KeysetRegistry.INSTANCE;
            registry2.registerParametersSerializer(AesSivSerialization.PARAMETERS_SERIALIZER);
            registry2.registerParametersParser(AesSivSerialization.PARAMETERS_PARSER);
            registry2.registerKeySerializer(AesSivSerialization.KEY_SERIALIZER);
            registry2.registerKeyParser(AesSivSerialization.KEY_PARSER);
            instance.registerPrimitiveConstructor(AesSivKeyRegistry.AES_SIV_TEMPLATE);
            TemplateRegistry registry = TemplateRegistry.INSTANCE;
            HashMap map = new HashMap<>();
            map.put("AES256_SIV", AesSivTemplates.INSECURE_TINK_TEMPLATE);
            map.put("AES256_SIV_RAW", new AesSivParameters(64, keyMaterialType));
            // The template names map to fixed parameter objects, and the map is wrapped
            // unmodifiable before the registry receives it.
            registry.registerTemplates(Collections.unmodifiableMap(map));
            PrimitiveWrappers.INSTANCE.register(AesSivKeyRegistry.AES_SIV_KEY_MANAGER, AesSivParameters.class);
            KeyManagerHolder.instance.register(AesSivKeyRegistry.AES_SIV_CACHE, AesSivParameters.class);
            KeyTypeRegistry.INSTANCE.register(AesSivKeyRegistry.AES_SIV_KEY_TYPE, true);
            return;
        }
        // Reached only when the compliance check above fails; throws GeneralSecurityException
        // without declaring it.
        ErrorThrower.throwSecurityError("Registering AES SIV is not supported in FIPS mode");
    }

    static {
        try {
            registerAesSiv();
        } catch (GeneralSecurityException e) {
            // Any registration failure makes class initialization fail, so the class cannot be
            // used afterwards in this process.
            throw new ExceptionInInitializerError(e);
        }
    }
}
