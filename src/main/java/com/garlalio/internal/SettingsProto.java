/*
 * Protobuf-lite style message holding one int value. Its single default instance is created and
 * registered with ProtoMessage during class initialization, and it backs newBuilder and the
 * dynamicMethod cases.
 */
package com.garlalio.internal;

public final class SettingsProto extends ProtoMessage {

    private static final SettingsProto DEFAULT_INSTANCE;

    private int value_;

    static {
        SettingsProto defaultInstance = new SettingsProto();
        DEFAULT_INSTANCE = defaultInstance;
        ProtoMessage.registerDefaultInstance(SettingsProto.class, defaultInstance);
    }

    public static SettingsBuilder newBuilder() {
        return (SettingsBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static SettingsProto getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Writes the field in place on the given instance, with no builder or copy involved.
     */
    public static void setValue(SettingsProto settings, int value) {
        settings.value_ = value;
    }

    @Override
    public final Object dynamicMethod(int method) {
        // The switch is on method - 1, so method 3 yields the MessageInfo, 4 a new message, 5 a
        // SettingsBuilder and 6 the shared default; any other value returns null.
        switch (method - 1) {
            case 2:
                Object[] objects = {""};
                return new MessageInfo(DEFAULT_INSTANCE, "", objects);
            case 3:
                return new SettingsProto();
            case 4:
                return new SettingsBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    public final int getValue() {
        return value_;
    }
}
