/*
 * Shared MarkerType value, exposed as INSTANCE, whose toString gives "Active".
 */
package com.garlalio.internal;

public final class ActiveState implements MarkerType {
    public static final ActiveState INSTANCE = new ActiveState();

    @Override
    public final String toString() {
        return "Active";
    }
}
