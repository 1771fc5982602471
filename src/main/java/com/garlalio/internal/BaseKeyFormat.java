/*
 * Abstract key format that pairs a base key with a key template, and always takes its ID
 * requirement from that template.
 */
package com.garlalio.internal;

public abstract class BaseKeyFormat extends ObjectEquality {
    @Override
    public final Integer getIdRequirement() {
        return getKeyFactory().getIdRequirement();
    }

    public abstract ObjectEquality getBaseKey();

    public abstract AbstractKeyTemplate getKeyFactory();

    public BaseKeyFormat() {
        super(0);
    }
}
