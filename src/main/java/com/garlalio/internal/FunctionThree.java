package com.garlalio.internal;

/** A function of three arguments. */
public interface FunctionThree extends BaseListener {
    Object invoke(Object first, Object second, Object third);
}
