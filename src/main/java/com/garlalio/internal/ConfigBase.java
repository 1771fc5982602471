/*
 * Abstract base combining ConfigHolderBase with ConfigProvider; DEFAULT_FLAGS is always 0.
 */
package com.garlalio.internal;

public abstract class ConfigBase extends ConfigHolderBase implements ConfigProvider {

    public static final int DEFAULT_FLAGS;

    static {
        DEFAULT_FLAGS = 0;
    }

    public ConfigBase() {
    }
}
