/*
 * Abstract checked exception whose message is the text of the second constructor argument, or null
 * when that argument is null.
 */
package com.garlalio.internal;

public abstract class FormattedException extends Exception {
    public static final int errorCode = 0;

    public FormattedException(String str, CharSequence detailedDiscoveryError) {
        super(detailedDiscoveryError != null ? detailedDiscoveryError.toString() : null);
    }
}
