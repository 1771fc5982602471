package com.garlalio.internal;

/** Base of {@link PrimitiveBase}; it declares no members. */
public abstract class KeyTemplateBase {}
