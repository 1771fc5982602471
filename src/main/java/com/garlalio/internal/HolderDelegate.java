package com.garlalio.internal;

/**
 * The delegate a {@link ComponentHolder} picks by its kind.
 */
public interface HolderDelegate {
}
