/*
 * Cancellable that starts a request for an object with a FunctionThree callback and can cancel the
 * work for a given object.
 */
package com.garlalio.internal;

public interface RequestHandler extends Cancellable {
    OutputPrefixType request(Object obj, FunctionThree functionThree);

    void cancel(Object obj);
}
