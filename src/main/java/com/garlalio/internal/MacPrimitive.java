package com.garlalio.internal;

/** The primitive class of wrapper tag 4. */
public interface MacPrimitive {
}
