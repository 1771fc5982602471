/*
 * Holds a parameter source, two key details, a variant and an id requirement without changing
 * them, and serves three of them through the ScanResultBase getters.
 */
package com.garlalio.internal;

public final class ConfigHolder2 extends ScanResultBase {

    public final Source parameters;
    public final DetailInfo inputKey;
    public final DetailInfo outputKey;
    public final KeyVariant format;
    /**
     * Boxed, so it may be null; getIdRequirement returns it as stored.
     */
    public final Integer size;

    public ConfigHolder2(Source parameters, DetailInfo inputKey, DetailInfo outputKey,
            KeyVariant format, Integer size) {
        this.parameters = parameters;
        this.inputKey = inputKey;
        this.outputKey = outputKey;
        this.format = format;
        this.size = size;
    }

    @Override
    public final Source getSource() {
        return parameters;
    }

    @Override
    public final Integer getIdRequirement() {
        return size;
    }

    @Override
    public final KeyVariant getKeyProvider() {
        return format;
    }
}
