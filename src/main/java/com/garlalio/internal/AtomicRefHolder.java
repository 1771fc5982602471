/*
 * Wraps one AtomicReference, starting as null, in a public final field.
 */
package com.garlalio.internal;

import java.util.concurrent.atomic.AtomicReference;

public final class AtomicRefHolder {
   public final AtomicReference innerRef = new AtomicReference<>(null);
}
