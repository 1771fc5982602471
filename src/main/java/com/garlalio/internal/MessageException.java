/*
 * ParcelException subtype that only passes its message string to the superclass.
 */
package com.garlalio.internal;

public final class MessageException extends ParcelException {
    public MessageException(String str) {
        super(str);
    }
}
