/*
 * Offers data through getData and a suspendable transform step driven by a BinaryInvoker.
 */
package com.garlalio.internal;

public interface DataProvider {
    SuspendFunction getData();

    Object transform(BinaryInvoker binaryInvoker, SuspendableContinuation frame);
}
