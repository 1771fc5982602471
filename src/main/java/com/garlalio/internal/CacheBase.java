package com.garlalio.internal;

/** Base type of {@link LinkedMapCache}; its callers use no members of it. */
public abstract class CacheBase {
}
