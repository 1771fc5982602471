package com.garlalio.internal;

public final class EmptyCallbackImpl implements CallbackHandler {
}
