package com.garlalio.internal;

/** The options of an API that takes none. */
public final class DefaultOptions implements ConstantsHolder {
}
