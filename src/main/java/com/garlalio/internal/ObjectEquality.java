package com.garlalio.internal;

/** Helpers that compiled code calls for equality, results and uninitialized fields. */
public abstract class ObjectEquality {
    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /** Wraps a failure as the value a continuation resumes with. */
    public static FailureResult createFailure(Throwable exception) {
        return new FailureResult(exception);
    }

    /** Rethrows the exception of a failed result; any other value passes. */
    public static void throwOnFailure(Object result) {
        if (result instanceof FailureResult) {
            throw sneakyThrow(((FailureResult) result).exception);
        }
    }

    public static void throwUninitialized(String propertyName) {
        throw new IllegalStateException("lateinit property " + propertyName + " has not been initialized");
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
