/*
 * Adapts StringMatcher.match as a two-argument function reference: invoke casts both arguments to
 * String and returns the match result, and all three variant branches do the same.
 */
package com.garlalio.internal;

public final class KeyedStringFunction extends AdaptedFunctionReference implements BinaryInvoker {
    public final int variant;

    public KeyedStringFunction(int arity, Object receiver, Class owner, String name, String ref, int flags, int variant) {
        super(arity, receiver, owner, name, ref, flags);
        this.variant = variant;
    }

    /**
     * Both arguments must be Strings or the casts throw ClassCastException; the receiver is cast
     * to StringMatcher and dereferenced, so a null receiver throws before match runs.
     */
    @Override
    public final Object invoke(Object k1, Object k2) {
        switch (variant) {
            case 0 -> {
                String keyExchange = (String) k1;
                String keyVariant = (String) k2;
                ((StringMatcher) receiver).getClass();
                return StringMatcher.match(keyExchange, keyVariant);
            }
            case 1 -> {
                String str = (String) k1;
                String str2 = (String) k2;
                ((StringMatcher) receiver).getClass();
                return StringMatcher.match(str, str2);
            }
            default -> {
                String str = (String) k1;
                String str2 = (String) k2;
                ((StringMatcher) receiver).getClass();
                return StringMatcher.match(str, str2);
            }
        }
    }
}
