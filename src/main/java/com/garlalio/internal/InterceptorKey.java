package com.garlalio.internal;

/** Key of the continuation interceptor (the dispatcher) in a context. */
public abstract class InterceptorKey {
    public static final TypedMarker KEY = new TypedMarker() {
        @Override
        public String toString() {
            return "ContinuationInterceptor";
        }
    };
}
