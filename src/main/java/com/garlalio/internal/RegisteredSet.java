/*
 * Exposes a single global, insertion-ordered set through a static field.
 */
package com.garlalio.internal;

import java.util.LinkedHashSet;

public abstract class RegisteredSet {

    public static final LinkedHashSet registry = new LinkedHashSet();
}
