/*
 * DataException subtype that only passes its message to the superclass.
 */
package com.garlalio.internal;

public final class NamedException extends DataException {
    public NamedException(String str) {
        super(str);
    }
}
