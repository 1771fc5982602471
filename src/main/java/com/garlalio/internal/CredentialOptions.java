package com.garlalio.internal;

import java.util.List;

public final class CredentialOptions {
    public final List credentialOptions;

    /**
     * The list is stored before validation. An empty list throws IllegalArgumentException.
     */
    public CredentialOptions(List list) {
        this.credentialOptions = list;
        if (list.isEmpty()) {
            ThrowingDispatcher.throwIllegalArgument("credentialOptions should not be empty");
            throw null;
        }
        if (list.size() > 1) {
            // each element must be a CredentialEntry
            if (!list.isEmpty()) {
                for (CredentialEntry option : (List<CredentialEntry>) list) {
                }
            }
            for (CredentialEntry option : (List<CredentialEntry>) this.credentialOptions) {
            }
        }
    }
}
