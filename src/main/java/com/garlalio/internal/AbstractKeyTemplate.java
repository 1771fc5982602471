/*
 * Base for key templates; subclasses supply getKeyFormat, and construction passes 0 to
 * ObjectEquality.
 */
package com.garlalio.internal;

public abstract class AbstractKeyTemplate extends ObjectEquality {
    public abstract KeyVariant getKeyFormat();

    public AbstractKeyTemplate() {
        super(0);
    }
}
