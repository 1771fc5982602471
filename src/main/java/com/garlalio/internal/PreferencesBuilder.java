package com.garlalio.internal;

public final class PreferencesBuilder extends LiteMessageBuilder {
  public PreferencesBuilder(androidx.datastore.preferences.protobuf.b defaultInstance) {
    super(defaultInstance);
  }
}
