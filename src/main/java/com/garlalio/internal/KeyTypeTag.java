/*
 * Wraps an int tag and defines six tag constants numbered 0 to 5. Five of them are paired with a
 * key manager wrapper whose handler is bound to LegacyKeyData and to a primitive class specific to
 * that type.
 */
package com.garlalio.internal;

public final class KeyTypeTag {
    public static final KeyTypeTag FOURTH_KEY_TYPE;
    public static final KeyManagerWrapper SIXTH_KEY_TEMPLATE;
    public static final KeyTypeTag SIXTH_KEY_TYPE;
    public static final KeyManagerWrapper RAW_KEY_TEMPLATE;
    public static final KeyTypeTag FIFTH_KEY_TYPE;
    public static final KeyTypeTag SECOND_KEY_TYPE;
    public static final KeyManagerWrapper SECOND_KEY_TEMPLATE;
    public static final KeyTypeTag RAW_KEY_TYPE;
    public static final KeyManagerWrapper FOURTH_KEY_TEMPLATE;
    public static final KeyTypeTag THIRD_KEY_TYPE;
    public static final KeyManagerWrapper THIRD_KEY_TEMPLATE;
    /**
     * Tag number fixed at construction; the static block assigns 0 through 5 in the order the
     * constants are created.
     */
    public final int value;

    public KeyTypeTag(int n2) {
        this.value = n2;
    }

    static {
        RAW_KEY_TYPE = new KeyTypeTag(0);
        RAW_KEY_TEMPLATE = new KeyManagerWrapper(new MultiTypeKeyHandler(3), LegacyKeyData.class, AeadPrimitive2.class);
        SECOND_KEY_TYPE = new KeyTypeTag(1);
        SECOND_KEY_TEMPLATE = new KeyManagerWrapper(new KeyParserFactory(26), LegacyKeyData.class, Marker3.class);
        THIRD_KEY_TYPE = new KeyTypeTag(2);
        THIRD_KEY_TEMPLATE = new KeyManagerWrapper(new KeyParamsFactory(10), LegacyKeyData.class, ByteTransform.class);
        FOURTH_KEY_TYPE = new KeyTypeTag(3);
        FOURTH_KEY_TEMPLATE = new KeyManagerWrapper(new KeyParamsFactory(7), LegacyKeyData.class, EmptyMarker3.class);
        // FIFTH_KEY_TYPE is the only tag that has no matching template.
        FIFTH_KEY_TYPE = new KeyTypeTag(4);
        SIXTH_KEY_TYPE = new KeyTypeTag(5);
        SIXTH_KEY_TEMPLATE = new KeyManagerWrapper(new KeyParamsFactory(11), LegacyKeyData.class, Placeholder.class);
    }
}
