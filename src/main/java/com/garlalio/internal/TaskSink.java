package com.garlalio.internal;

/** The service end that runs a sign-in operation's call. */
public interface TaskSink {
}
