/*
 * A Firebase DependencyException that carries only a message.
 */
package com.garlalio.internal;

import com.google.firebase.components.DependencyException;

public final class DependencyCycleException extends DependencyException {
    public DependencyCycleException(String message) {
        super(message);
    }
}
