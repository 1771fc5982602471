package com.garlalio.internal;

/**
 * Base of the decode failures that are thrown as one shared instance without a stack trace,
 * since they are common and expected; under tests each failure gets a fresh instance.
 */
public abstract class BaseError extends Exception {
    public static final boolean ALWAYS_NEW = System.getProperty("surefire.test.class.path") != null;
    public static final StackTraceElement[] EMPTY_STACK = new StackTraceElement[0];
}
