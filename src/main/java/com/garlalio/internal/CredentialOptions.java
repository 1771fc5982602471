/*
 * Wraps a list of credential options and rejects an empty list at construction with an
 * IllegalArgumentException.
 */
package com.garlalio.internal;

import androidx.credentials.CredentialOption;

import java.util.List;

public final class CredentialOptions {
    public final List credentialOptions;

    public CredentialOptions(List list) {
        this.credentialOptions = list;
        // The list is stored first, but throwIllegalArgument throws on every call, so an empty
        // list never yields an instance. A null list fails even earlier, with a
        // NullPointerException from isEmpty.
        if (list.isEmpty()) {
            ThrowingDispatcher.throwIllegalArgument("credentialOptions should not be empty");
            throw null;
        }
        if (list.size() > 1) {
            // each element must be a CredentialOption
            if (!list.isEmpty()) {
                for (CredentialOption option : (List<CredentialOption>) list) {
                }
            }
            for (CredentialOption option : (List<CredentialOption>) this.credentialOptions) {
            }
        }
    }
}
