package com.garlalio.internal;

import java.util.Objects;

public final class TypeCheck {
    private TypeCheck() {}

    public static void verify(Object value) {
        Objects.requireNonNull(value);
    }
}
