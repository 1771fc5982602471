/*
 * Holds the ECIES params message for the shared proto runtime. One default instance is registered
 * when the class loads, newBuilder starts from it, and the static setters fill the instance that
 * the builder owns.
 */
package com.garlalio.internal;

import java.util.Objects;

/** The ECIES-AEAD-HKDF parameters message: KEM parameters, DEM parameters and the point format number. */
public final class EciesParamsProto extends ProtoMessage {
    private static final EciesParamsProto DEFAULT_INSTANCE;
    private EllipticCurveKeyFormat kemParams;
    private EciesDemParamsProto demParams;
    private int ecPointFormat = 0;

    static {
        DEFAULT_INSTANCE = new EciesParamsProto();
        ProtoMessage.registerDefaultInstance(EciesParamsProto.class, DEFAULT_INSTANCE);
    }

    public static WrappedMessageFactory newBuilder() {
        return (WrappedMessageFactory) DEFAULT_INSTANCE.createBuilder();
    }

    /**
     * Both message setters reject null with NullPointerException; the point format takes any int
     * and stays 0 when never set.
     */
    public static void setKemParams(EciesParamsProto message, EllipticCurveKeyFormat value) {
        message.kemParams = Objects.requireNonNull(value);
    }

    public static void setDemParams(EciesParamsProto message, EciesDemParamsProto value) {
        message.demParams = Objects.requireNonNull(value);
    }

    public static void setEcPointFormat(EciesParamsProto message, int value) {
        message.ecPointFormat = value;
    }

    @Override
    public final Object dynamicMethod(int i) {
        // The runtime asks by number: 3 for the field layout, 4 for a new empty message, 5 for a
        // builder and 6 for the shared default; any other number yields null.
        switch (i - 1) {
            case 2:
                // kem_params = 1, dem_params = 2, ec_point_format = 3.
                return new MessageInfo(DEFAULT_INSTANCE, "\0\3\0\0\1\3\3\0\0\0\1\t\2\t\3\13", new Object[]{"kemParams", "demParams", "ecPointFormat"});
            case 3:
                return new EciesParamsProto();
            case 4:
                return new WrappedMessageFactory(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }
}
