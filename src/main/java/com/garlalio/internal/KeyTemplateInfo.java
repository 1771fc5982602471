/*
 * An immutable template pairing a type URL with an output prefix type; any prefix type other than
 * RAW means keys need an ID.
 */
package com.garlalio.internal;

public final class KeyTemplateInfo extends KeyFormat {
    public final String typeUrl;

    public final OutputPrefixType outputPrefixType;

    public KeyTemplateInfo(String typeUrl, OutputPrefixType outputPrefixType) {
        this.typeUrl = typeUrl;
        this.outputPrefixType = outputPrefixType;
    }

    @Override
    public final boolean hasIdRequirement() {
        return outputPrefixType != OutputPrefixType.RAW;
    }

    @Override
    public final String toString() {
        return "(" + "typeUrl=" + typeUrl + ", " + "outputPrefixType=" + outputPrefixType.name + ")";
    }
}
