package com.garlalio.internal;

public final class KeyInstance extends ObjectEquality {
    public final SizedKeyParameters keyFormat;
    public final DetailInfo keyData;

    public KeyInstance(SizedKeyParameters keyFormat, DetailInfo keyData) {
        super(0);
        this.keyFormat = keyFormat;
        this.keyData = keyData;
    }

    public static KeyInstance create(SizedKeyParameters keyFormat, DetailInfo keyData) {
        if (keyFormat.keySize == ((KeyVariant) keyData.value).keyBytes.length) {
            return new KeyInstance(keyFormat, keyData);
        }
        ErrorThrower.throwSecurityError("Key size mismatch");
        return null;
    }

    @Override
    public final KeyParameters getKeyFormat() {
        return this.keyFormat;
    }

    @Override
    public final Integer getIdRequirement() {
        return null;
    }
}
