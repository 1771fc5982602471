/*
 * An unchecked AndroidRuntimeException that carries only a message string.
 */
package com.garlalio.internal;

import android.util.AndroidRuntimeException;

public final class ProjectionRuntimeException extends AndroidRuntimeException {
    public ProjectionRuntimeException(String str) {
        super(str);
    }
}
