/*
 * Exception whose type is fixed to the Android credentials user-canceled type string, carrying a
 * caller-supplied message.
 */
package com.garlalio.internal;

public final class UserCanceledException extends FormattedException {
    public UserCanceledException(CharSequence message) {
        super("android.credentials.GetCredentialException.TYPE_USER_CANCELED", message);
    }
}
