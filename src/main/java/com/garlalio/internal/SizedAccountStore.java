package com.garlalio.internal;

/** SizedAccountStore — extends EncryptedAccountStore, no new state. */
public final class SizedAccountStore extends EncryptedAccountStore {
    /**
     * Adds no state; all behaviour comes from EncryptedAccountStore.
     */
    public SizedAccountStore(int libraryId) { super(libraryId); }
}
