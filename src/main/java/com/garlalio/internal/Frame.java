package com.garlalio.internal;

/** Frame Dispatcher.execute keeps across a suspension (ResumeContinuation2.frame). */
public interface Frame {
}
