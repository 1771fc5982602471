package com.garlalio.internal;

/** Binder interface type of ContextBase. */
public interface ContextMarker {}
