package com.garlalio.internal;

public final class PreferencesDataStore extends DataStoreMessageBuilder {
    public PreferencesDataStore(androidx.datastore.preferences.protobuf.b bVar) {
        super(bVar);
    }
}
