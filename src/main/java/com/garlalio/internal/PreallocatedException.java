package com.garlalio.internal;

public final class PreallocatedException extends BaseError {

  public static final PreallocatedException INSTANCE = new PreallocatedException();

  static {
    // This runs after INSTANCE is built, so only the shared instance has its stack trace emptied.
    INSTANCE.setStackTrace(BaseError.EMPTY_STACK);
  }

  // Returns a new instance when that is enabled, otherwise the shared one without a stack trace.
  public static PreallocatedException getInstance() {
    return BaseError.ALWAYS_NEW ? new PreallocatedException() : INSTANCE;
  }
}
