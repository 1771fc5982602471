package com.garlalio.internal;

/** A function reference adapted to another function type (e.g. extra default arguments). */
public abstract class AdaptedFunctionReference extends ReferenceBase implements ArityFunction {
    public AdaptedFunctionReference(int arity, Object receiver, Class owner, String name, String signature, int flags) {
        super(arity, receiver, owner, name, signature, flags);
    }

    @Override
    public final int getArity() {
        return this.arity;
    }
}
