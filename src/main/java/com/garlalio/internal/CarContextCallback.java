package com.garlalio.internal;

/**
 * Holds the car context that the media entry controller queries for the enabled entry screens;
 * kind names the role of target.
 */
public final class CarContextCallback {
    public final int kind;
    public final Object target;

    public CarContextCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
