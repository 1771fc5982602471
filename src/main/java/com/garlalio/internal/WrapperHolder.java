/*
 * Holds one Credential in a public final field, fixed at construction and stored as given,
 * including null.
 */
package com.garlalio.internal;

import androidx.credentials.Credential;

public final class WrapperHolder {
    public final Credential wrapped;

    public WrapperHolder(Credential wrappedItem) {
        this.wrapped = wrappedItem;
    }
}
