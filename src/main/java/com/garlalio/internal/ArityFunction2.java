package com.garlalio.internal;

/** Base of lambdas: keeps the number of arguments the function takes. */
public abstract class ArityFunction2 implements ArityFunction {
    private final int arity;

    public ArityFunction2(int arity) {
        this.arity = arity;
    }

    @Override
    public int getArity() {
        return this.arity;
    }
}
