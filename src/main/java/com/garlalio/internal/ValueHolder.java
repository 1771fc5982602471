/*
 * ValueProvider that returns the object fixed at construction, including null.
 */
package com.garlalio.internal;

public final class ValueHolder implements ValueProvider {
    public final Object value;

    public ValueHolder(Object obj) {
        this.value = obj;
    }

    @Override
    public Object getValue() {
        return this.value;
    }
}
