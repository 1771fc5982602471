/*
 * Adds nothing to InputConnectionWrapper; calls reach the wrapped connection, and the flag says
 * whether the target may be replaced.
 */
package com.garlalio.internal;

import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

public final class ImeConnectionWrapper extends InputConnectionWrapper {
    public ImeConnectionWrapper(InputConnection inputConnection, boolean z) {
        super(inputConnection, z);
    }
}
