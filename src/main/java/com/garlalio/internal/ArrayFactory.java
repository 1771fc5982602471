/*
 * An IntFunction whose kind picks the output: kind 0 turns a Unicode code point into a String, and
 * any other kind allocates a String array of that length.
 */
package com.garlalio.internal;

import java.util.function.IntFunction;

public final class ArrayFactory implements IntFunction {
    public final int kind;

    public ArrayFactory(int i) {
        this.kind = i;
    }

    @Override
    public final Object apply(int i) {
        switch (this.kind) {
            case 0:
                return new String(Character.toChars(i));
            default:
                return new String[i];
        }
    }
}
