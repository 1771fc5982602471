package com.garlalio.internal;

/** Type implemented by {@link EmptyCallbackImpl}; its callers use no members of it. */
public interface CallbackHandler {
}
