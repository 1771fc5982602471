/*
 * Stream writer that also takes lifecycle callbacks and carries a mutable name.
 */
package com.garlalio.internal;

public final class NamedRecord extends AbstractStreamWriter implements LifecycleCallbacks {
    public String name;
}
