package com.garlalio.internal;

/** Marker of every function type; arity checks look for BaseListener. */
public interface FunctionType extends BaseListener {}
