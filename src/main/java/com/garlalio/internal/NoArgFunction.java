package com.garlalio.internal;

/** A function of no arguments. */
public interface NoArgFunction extends FunctionZero {}
