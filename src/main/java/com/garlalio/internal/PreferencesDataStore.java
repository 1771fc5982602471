/*
 * MessageBuilder subclass that adds nothing and only passes the given ProtoMessage to its
 * superclass.
 */
package com.garlalio.internal;

public final class PreferencesDataStore extends MessageBuilder {
    public PreferencesDataStore(ProtoMessage bVar) {
        super(bVar);
    }
}
