/*
 * Message holding a mode, a config and a payload; its default instance is built and registered
 * with ProtoMessage at class load, and newBuilder, parseFrom and dynamicMethod all work from it.
 */
package com.garlalio.internal;

import java.util.Objects;

public final class SettingsMessage extends ProtoMessage {
  private int bitField;
  private KeysetMessage config;
  private int mode;
  private ByteString2 payload_ = ByteString2.EMPTY;

  @Override
  public final Object dynamicMethod(int method) {
    // Shifted by one: method 3 gives the MessageInfo, 4 a new instance, 5 a builder adapter, 6 the
    // default instance; any other value returns null.
    switch (method - 1) {
      case 2: {
        Object[] objects = new Object[] {
          "",
          "",
          "",
          "",
        };
        return new MessageInfo(
            DEFAULT_INSTANCE, "", objects);
      }
      case 3: {
        return new SettingsMessage();
      }
      case 4: {
        return new MessageBuilderAdapter(DEFAULT_INSTANCE);
      }
      case 5: {
        return DEFAULT_INSTANCE;
      }
      default: {
        return null;
      }
    }
  }
  public static final int DEFAULT_TAG = 0;
  private static final SettingsMessage DEFAULT_INSTANCE;
  static {
    SettingsMessage defaultInstance = new SettingsMessage();
    DEFAULT_INSTANCE = defaultInstance;
    ProtoMessage.registerDefaultInstance(
        SettingsMessage.class, defaultInstance);
  }

  public final int getMode() {
    return mode;
  }

  public final KeysetMessage getConfig() {
    // An unset config reads as KeysetMessage's default instance instead of null.
    return config == null ? KeysetMessage.getDefaultInstance() : config;
  }

  public final ByteString2 getPayload() {
    return payload_;
  }

  public static MessageBuilderAdapter newBuilder() {
    return (MessageBuilderAdapter) DEFAULT_INSTANCE.createBuilder();
  }

  public static SettingsMessage parseFrom(
      ByteString2 data,
      EmptyMapHolder extensionRegistry)
      throws ParseIOException {
    return (SettingsMessage) ProtoMessage.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }

  public static void setConfig(SettingsMessage instance, KeysetMessage value) {
    instance.config = value;
    // Bit 0 of bitField records that config was set.
    instance.bitField |= 0x00000001;
  }

  public static void clearMode(SettingsMessage instance) {
    instance.mode = 0;
  }

  public static void setPayload(SettingsMessage instance, ByteString2 value) {
    // A null payload throws here instead of being stored.
    Objects.requireNonNull(value);
    instance.payload_ = value;
  }
}
