package com.garlalio.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named constant of the key enums that share this type, compared by identity: key material
 * types, key prefix variants and the DEK parsing strategies of KMS envelope keys. An instance made
 * with the no-argument constructor holds the message of a server error response instead.
 */
public final class KeyPrefixType {
    public static final KeyPrefixType UNKNOWN_KEY_MATERIAL = new KeyPrefixType("UNKNOWN_KEYMATERIAL");
    public static final KeyPrefixType SYMMETRIC = new KeyPrefixType("SYMMETRIC");
    public static final KeyPrefixType ASYMMETRIC_PRIVATE = new KeyPrefixType("ASYMMETRIC_PRIVATE");
    public static final KeyPrefixType ASYMMETRIC_PUBLIC = new KeyPrefixType("ASYMMETRIC_PUBLIC");
    public static final KeyPrefixType REMOTE = new KeyPrefixType("REMOTE");
    public static final KeyPrefixType TINK = new KeyPrefixType("TINK");
    public static final KeyPrefixType CRUNCHY = new KeyPrefixType("CRUNCHY");
    public static final KeyPrefixType NO_PREFIX = new KeyPrefixType("NO_PREFIX");
    public static final KeyPrefixType ASSUME_AES_GCM = new KeyPrefixType("ASSUME_AES_GCM");
    public static final KeyPrefixType ASSUME_XCHACHA20POLY1305 = new KeyPrefixType("ASSUME_XCHACHA20POLY1305");
    public static final KeyPrefixType ASSUME_CHACHA20POLY1305 = new KeyPrefixType("ASSUME_CHACHA20POLY1305");
    public static final KeyPrefixType ASSUME_AES_CTR_HMAC = new KeyPrefixType("ASSUME_AES_CTR_HMAC");
    public static final KeyPrefixType ASSUME_AES_EAX = new KeyPrefixType("ASSUME_AES_EAX");
    public static final KeyPrefixType ASSUME_AES_GCM_SIV = new KeyPrefixType("ASSUME_AES_GCM_SIV");

    public String value;

    public KeyPrefixType() {
    }

    public KeyPrefixType(String value) {
        this.value = value;
    }

    /** Reads error.message of a JSON error response; value stays null when it has none. */
    public void parseErrorMessage(String response) throws JSONException {
        this.value = new JSONObject(response).getJSONObject("error").optString("message", null);
    }

    @Override
    public String toString() {
        return value;
    }
}
