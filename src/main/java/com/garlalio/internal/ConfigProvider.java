package com.garlalio.internal;

/** Type implemented by {@link ConfigBase}; its callers use no members of it. */
public interface ConfigProvider {
}
