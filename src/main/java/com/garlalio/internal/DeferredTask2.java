package com.garlalio.internal;

/**
 * Deferred sync step; kind chooses the method at construction.
 */
public final class DeferredTask2 implements Runnable {
  public final CarBrowserActivity target;
  public final ExpiringToken argument;
  public final int kind;

  public DeferredTask2(CarBrowserActivity target, ExpiringToken argument, int kind) {
    this.kind = kind;
    this.target = target;
    this.argument = argument;
  }

  @Override
  public void run() {
    // Kind 0 applies the state; any other value hands it over as a playable request.
    switch (this.kind) {
      case 0: {
        CarBrowserActivity.invokeApplySyncState(target, argument);
        break;
      }
      default: {
        CarBrowserActivity.invokeOnPlayableRequested(target, argument);
        break;
      }
      
    }
  }
}
