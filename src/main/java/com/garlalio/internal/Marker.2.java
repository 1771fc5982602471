package com.garlalio.internal;

/** Marker type — empty interface. */
public interface Marker {}
