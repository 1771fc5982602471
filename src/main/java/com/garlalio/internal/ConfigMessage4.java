/*
 * A message type with three fields: a kind case, a label and a byte payload. One shared default
 * instance is built and registered when the class loads. The static setters write fields on the
 * instance passed to them. getKindCase turns the stored number back into the public kind, and
 * dynamicMethod serves the default instance, new instances and builders.
 */
package com.garlalio.internal;

import java.util.Objects;

public final class ConfigMessage4 extends ProtoMessage {
    private static final ConfigMessage4 DEFAULT_INSTANCE;
    private int kindCase_;
    private String label_ = "";
    private ByteString2 payload_ = ByteString2.EMPTY;

    static {
        ConfigMessage4 t = new ConfigMessage4();
        DEFAULT_INSTANCE = t;
        ProtoMessage.registerDefaultInstance(ConfigMessage4.class, t);
    }

    public static ConfigMessage4 getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static ConfigMessage4Builder newBuilder() {
        return (ConfigMessage4Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static void setKindCase(ConfigMessage4 configMessage4, int i) {
        // Stores i - 2, so getKindCase returns the same value for i in 2..6. For example,
        // setKindCase(m, 4) stores 2 and getKindCase then returns 4, while setKindCase(m, 7)
        // stores 5 and reads back as 1.
        configMessage4.kindCase_ = i - 2;
    }

    public static void setLabel(ConfigMessage4 configMessage4, String str) {
        Objects.requireNonNull(str);
        configMessage4.label_ = str;
    }

    public static void setPayload(ConfigMessage4 configMessage4, ByteString2 byteString2) {
        Objects.requireNonNull(byteString2);
        configMessage4.payload_ = byteString2;
    }

    public final int getKindCase() {
        // Stored values are offset by 2; unknown values map to 1.
        switch (this.kindCase_) {
            case 0:
                return 2;
            case 1:
                return 3;
            case 2:
                return 4;
            case 3:
                return 5;
            case 4:
                return 6;
            default:
                return 1;
        }
    }

    public final ByteString2 getPayload() {
        return this.payload_;
    }

    public final String getLabel() {
        return this.label_;
    }

    @Override
    public final Object dynamicMethod(int i) {
        // After the shift by one, i = 3 gives the message info, 4 a fresh empty message, 5 a
        // builder over the default instance and 6 the default instance itself. Any other i returns
        // null.
        int index = i - 1;
        if (index != 2) {
            if (index == 3) {
                return new ConfigMessage4();
            }
            if (index != 4) {
                if (index != 5) {
                    return null;
                }
                return DEFAULT_INSTANCE;
            }
            return new ConfigMessage4Builder(DEFAULT_INSTANCE);
        }
        return new MessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", ""});
    }
}
