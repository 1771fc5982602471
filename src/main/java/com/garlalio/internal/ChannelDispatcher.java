/*
 * Dispatches resume tokens and opens disposable blocks, each given a time.
 */
package com.garlalio.internal;

public interface ChannelDispatcher {
  void dispatch(long timeMillis, ResumeToken resume);

  DisposableHandle open(
      long timeMillis, Runnable block, CoroutineContext context);
}
