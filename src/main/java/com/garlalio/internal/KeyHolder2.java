/*
 * Immutable holder for key parameters, detail, key material and a boxed key id. It returns the
 * parameters and the id through the getters it overrides from its parent.
 */
package com.garlalio.internal;

public final class KeyHolder2 extends ObjectEquality {
    public final Source parameters;
    public final DetailInfo detail;
    public final KeyVariant keyMaterial;
    public final Integer keyId;

    public KeyHolder2(final Source parameters, final DetailInfo detail, final KeyVariant keyMaterial, final Integer keyId) {
        super(0);
        this.parameters = parameters;
        this.detail = detail;
        this.keyMaterial = keyMaterial;
        this.keyId = keyId;
    }

    @Override
    public final Source getSource() {
        return this.parameters;
    }

    @Override
    public final Integer getKeyId() {
        return this.keyId;
    }
}
