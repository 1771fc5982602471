package com.garlalio.internal;

public interface ChannelDispatcher {
  void dispatch(long timeMillis, ResumeToken resume);

  TimeoutHandle open(
      long timeMillis, Task2 block, ExecutionContext context);
}
