package com.garlalio.internal;

/** A function of one argument. */
public interface ActivityResultFunction extends BaseListener {
    Object invoke(Object arg);
}
