/*
 * Holds an AeadPrimitive2 config; the constructor's int argument is not kept.
 */
package com.garlalio.internal;

public final class ConfigHolder {
    public final AeadPrimitive2 config;

    public ConfigHolder(AeadPrimitive2 aeadPrimitive2, int i) {
        this.config = aeadPrimitive2;
    }
}
