package com.garlalio.internal;

/** A one-argument function, the same shape as ActivityResultFunction. */
public interface Dispatcher2 extends ActivityResultFunction {}
