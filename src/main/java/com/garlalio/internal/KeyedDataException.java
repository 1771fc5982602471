/*
 * DataException that also records a key, checked for null before it is stored.
 */
package com.garlalio.internal;

public class KeyedDataException extends DataException {
    public final String key;

    public KeyedDataException(String key, String str) {
        super(str);
        NullChecks.checkNotNull(key);
        this.key = key;
    }
}
