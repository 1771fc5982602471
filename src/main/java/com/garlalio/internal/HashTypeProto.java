package com.garlalio.internal;

/** The hash function field of key protos, with its wire numbers. */
public enum HashTypeProto {
    UNKNOWN_HASH(0),
    SHA1(1),
    SHA384(2),
    SHA256(3),
    SHA512(4),
    SHA224(5),
    UNRECOGNIZED(-1);

    public final int number;

    HashTypeProto(int number) {
        this.number = number;
    }

    /** Null for a number that names no value. */
    public static HashTypeProto forNumber(int number) {
        for (HashTypeProto value : values()) {
            if (value.number == number && value != UNRECOGNIZED) {
                return value;
            }
        }
        return null;
    }
}
