/*
 * Copy-on-write registry of primitive constructors and wrappers. The current MapSnapshot lives in
 * an AtomicReference, so getPrimitive reads it without locking. Each synchronized registration
 * copies the snapshot into a RecaptchaHandler builder, changes the builder, and publishes a new
 * MapSnapshot. getPrimitive finds the KeyManagerWrapper for the key's runtime class and the
 * requested class, then converts the key through it.
 */
package com.garlalio.internal;

import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

public final class PrimitiveRegistry {
    public final AtomicReference registry = new AtomicReference(new MapSnapshot(new RecaptchaHandler()));
    public static final PrimitiveRegistry INSTANCE;

    static {
        PrimitiveRegistry primitiveRegistry = new PrimitiveRegistry();
        INSTANCE = primitiveRegistry;
    }

    public final Object getPrimitive(ObjectEquality key, Class clazz) throws GeneralSecurityException {
        // The snapshot is read once, so the containsKey check and the get below see the same maps
        // even if a registration publishes a new one meanwhile.
        MapSnapshot obtained = (MapSnapshot) this.registry.get();
        obtained.getClass();
        // The lookup pairs the key's runtime class, not a declared type, with the requested
        // primitive class.
        PrimitiveKey lookupKey = new PrimitiveKey(key.getClass(), clazz);
        if (!obtained.primary.containsKey(lookupKey)) {
            // A missing pair throws GeneralSecurityException naming the lookup key.
            throw new GeneralSecurityException(MathUtil.concatAll("No PrimitiveConstructor for ", lookupKey.toString(), " available, see https://developers.google.com/tink/faq/registration_errors"));
        }
        return ((KeyManagerWrapper) obtained.primary.get(lookupKey)).converter.toPrimitive(key);
    }

    public final synchronized void registerPrimitiveConstructor(KeyManagerWrapper constructor) throws GeneralSecurityException {
        AtomicReference atomicRef = this.registry;
        // Because registrations are synchronized, two callers cannot copy the same snapshot and
        // lose one of their changes.
        RecaptchaHandler builder = new RecaptchaHandler((MapSnapshot) atomicRef.get());
        builder.registerPrimitive(constructor);
        atomicRef.set(new MapSnapshot(builder));
    }

    public final synchronized void registerPrimitiveWrapper(KeyTypeTag wrapper) throws GeneralSecurityException {
        AtomicReference atomicRef = this.registry;
        RecaptchaHandler builder = new RecaptchaHandler((MapSnapshot) atomicRef.get());
        // The builder's second field is the map from input class to registered wrapper.
        HashMap m = (HashMap) builder.second;
        Class inputClass;
        // Values outside 0 to 4 all map to Placeholder.
        switch (wrapper.value) {
            case 0:
                inputClass = AeadPrimitive2.class;
                break;
            case 1:
                inputClass = Marker3.class;
                break;
            case 2:
                inputClass = ByteTransform.class;
                break;
            case 3:
                inputClass = EmptyMarker3.class;
                break;
            case 4:
                inputClass = MacPrimitive.class;
                break;
            default:
                inputClass = Placeholder.class;
                break;
        }
        if (m.containsKey(inputClass)) {
            KeyTypeTag existing = (KeyTypeTag) m.get(inputClass);
            // equals is checked in both directions, so a wrapper whose equals is one-sided cannot
            // replace an existing entry. Re-registering an equal wrapper leaves the map as it was,
            // but still publishes a new snapshot.
            if (!existing.equals(wrapper) || !wrapper.equals(existing)) {
                throw new GeneralSecurityException("Attempt to register non-equal PrimitiveWrapper object or input class object for already existing object of type".concat(inputClass.toString()));
            }
        } else {
            m.put(inputClass, wrapper);
        }
        atomicRef.set(new MapSnapshot(builder));
    }
}
