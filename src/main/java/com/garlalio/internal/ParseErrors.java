package com.garlalio.internal;

/** Builds the error for a backend response that could not be parsed into the named type. */
public final class ParseErrors {
    private ParseErrors() {
    }

    public static ApiException wrap(Exception cause, String typeName, String json) {
        return new ApiException("Failed to parse " + typeName + " for string [" + json + "] with exception: "
                + cause.getMessage(), cause);
    }
}
