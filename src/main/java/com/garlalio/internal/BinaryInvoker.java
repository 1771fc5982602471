/*
 * Callback contract that adds a two-argument invoke returning a result to BaseListener.
 */
package com.garlalio.internal;

public interface BinaryInvoker extends BaseListener {
    Object invoke(Object first, Object second);
}
