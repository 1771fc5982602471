package com.garlalio.internal;

/** One entry of a keyset handle: the parsed key, whether it is enabled, and its variant (output prefix). */
public final class ProtoField {
    public final ObjectEquality key;
    public final boolean enabled;
    public final KeyVariant variant;

    public ProtoField(ObjectEquality key, boolean enabled, KeyVariant variant) {
        this.key = key;
        this.enabled = enabled;
        this.variant = variant;
    }
}
