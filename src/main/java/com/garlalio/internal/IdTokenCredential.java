/*
 * Carries the result of Sign in with Google as an androidx custom credential: the account id, the
 * ID token and optional profile fields. The constructor writes every field into a data bundle
 * under fixed keys and hands that bundle to CustomCredential. createFrom reads the same keys back,
 * so these key constants are the format both sides share. Optional fields may be null, but id and
 * idToken must be non-empty.
 */
package com.garlalio.internal;

import android.net.Uri;
import android.os.Bundle;

import androidx.credentials.CustomCredential;

/**
 * The credential that Sign in with Google returns: the account id (its email), the Google ID
 * token, and the profile details. It travels as a custom credential whose data bundle holds these
 * fields.
 */
public final class IdTokenCredential extends CustomCredential {
    /**
     * This is the credential type given to CustomCredential. The bundle keys below are written by
     * toBundle and read by createFrom.
     */
    public static final String TYPE = "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";
    static final String KEY_ID = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID";
    static final String KEY_ID_TOKEN = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN";
    static final String KEY_DISPLAY_NAME = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_DISPLAY_NAME";
    static final String KEY_FAMILY_NAME = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_FAMILY_NAME";
    static final String KEY_GIVEN_NAME = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_GIVEN_NAME";
    static final String KEY_PROFILE_PICTURE_URI = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_PROFILE_PICTURE_URI";
    static final String KEY_PHONE_NUMBER = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_PHONE_NUMBER";

    public final String id;
    public final String idToken;
    public final String displayName;
    public final String familyName;
    public final String givenName;
    public final Uri profilePictureUri;
    public final String phoneNumber;

    public IdTokenCredential(String id, String idToken, String displayName, String familyName, String givenName,
            Uri profilePictureUri, String phoneNumber) {
        // The bundle is built before the checks because the super call must come first. A null id
        // therefore reaches toBundle and only then fails at id.isEmpty() with a
        // NullPointerException.
        super(TYPE, toBundle(id, idToken, displayName, familyName, givenName, profilePictureUri, phoneNumber));
        // An empty id or ID token is refused, so every instance carries both. By this point the
        // superclass has already been built.
        if (id.isEmpty()) {
            throw new IllegalArgumentException("id should not be empty");
        }
        if (idToken.isEmpty()) {
            throw new IllegalArgumentException("idToken should not be empty");
        }
        this.id = id;
        this.idToken = idToken;
        this.displayName = displayName;
        this.familyName = familyName;
        this.givenName = givenName;
        this.profilePictureUri = profilePictureUri;
        this.phoneNumber = phoneNumber;
    }

    /** Reads the credential back from its data bundle; a bundle without id or ID token fails. */
    public static IdTokenCredential createFrom(Bundle data) {
        // Any RuntimeException becomes a TokenParseException with the original exception as its
        // cause. This covers a null data, a missing or empty id or token, and a profile picture
        // value that is not a Uri.
        try {
            String id = data.getString(KEY_ID);
            String idToken = data.getString(KEY_ID_TOKEN);
            // Checking here makes a missing value fail with a clear message instead of a
            // NullPointerException at isEmpty.
            if (id == null || idToken == null) {
                throw new IllegalArgumentException("Missing id or idToken");
            }
            return new IdTokenCredential(id, idToken, data.getString(KEY_DISPLAY_NAME), data.getString(KEY_FAMILY_NAME),
                    data.getString(KEY_GIVEN_NAME), (Uri) data.getParcelable(KEY_PROFILE_PICTURE_URI),
                    data.getString(KEY_PHONE_NUMBER));
        } catch (RuntimeException e) {
            throw new TokenParseException(e);
        }
    }

    /**
     * Null values are stored as null entries, and createFrom reads them back as null.
     */
    private static Bundle toBundle(String id, String idToken, String displayName, String familyName, String givenName,
            Uri profilePictureUri, String phoneNumber) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_ID, id);
        bundle.putString(KEY_ID_TOKEN, idToken);
        bundle.putString(KEY_DISPLAY_NAME, displayName);
        bundle.putString(KEY_FAMILY_NAME, familyName);
        bundle.putString(KEY_GIVEN_NAME, givenName);
        bundle.putParcelable(KEY_PROFILE_PICTURE_URI, profilePictureUri);
        bundle.putString(KEY_PHONE_NUMBER, phoneNumber);
        return bundle;
    }
}
