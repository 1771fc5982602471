/*
 * Protobuf-lite style message with three int fields and one string, all set through static helpers
 * rather than instance setters. A single DEFAULT_INSTANCE registered when the class loads backs
 * newBuilder and the dynamicMethod cases.
 */
package com.garlalio.internal;

import java.util.Objects;

public final class SettingsProto2 extends ProtoMessage {
    private static final SettingsProto2 DEFAULT_INSTANCE = new SettingsProto2();
    // Field names are resolved reflectively through the message schema
    private int zze;
    private int zzf;
    private int zzg;
    private String zzd = "";

    static {
        ProtoMessage.registerDefaultInstance(SettingsProto2.class, DEFAULT_INSTANCE);
    }

    public static SettingsProto2Builder newBuilder() {
        return (SettingsProto2Builder) DEFAULT_INSTANCE.createBuilder();
    }

    /**
     * Stores the level unchanged, with no range check.
     */
    public static void setLevel(SettingsProto2 settingsProto2, int i) {
        settingsProto2.zzf = i;
    }

    public static void setText(SettingsProto2 settingsProto2, String string) {
        // A null string is rejected with NullPointerException before the field is changed.
        Objects.requireNonNull(string);
        settingsProto2.zzd = string;
    }

    public static void setCount(SettingsProto2 settingsProto2, int i) {
        // Value 1 is refused; if throwUnknownEnumValue returns, throw null raises
        // NullPointerException, so the field is never written for 1.
        if (i == 1) {
            ByteHashes.throwUnknownEnumValue();
            throw null;
        }
        // The stored value is offset by 2, so 2 is stored as 0 and 5 as 3, while 0 would be stored
        // as -2.
        settingsProto2.zzg = i - 2;
    }

    /**
     * Same mapping as setCount, applied to the mode field.
     */
    public static void setMode(SettingsProto2 settingsProto2, int i) {
        if (i == 1) {
            ByteHashes.throwUnknownEnumValue();
            throw null;
        }
        settingsProto2.zze = i - 2;
    }

    @Override
    public final Object dynamicMethod(int i) {
        // Operations are picked by i - 1, so i of 3 returns the schema info, 4 a new empty
        // message, 5 a builder tied to DEFAULT_INSTANCE and 6 the default instance; any other i
        // returns null.
        switch (i - 1) {
            case 2:
                return new MessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", "", ""});
            case 3:
                return new SettingsProto2();
            case 4:
                return new SettingsProto2Builder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }
}
