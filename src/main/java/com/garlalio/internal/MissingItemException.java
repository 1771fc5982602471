/*
 * NoSuchElementException subtype that carries only the given message.
 */
package com.garlalio.internal;

import java.util.NoSuchElementException;

public final class MissingItemException extends NoSuchElementException {
    public MissingItemException(String str) {
        super(str);
    }
}
