/*
 * Parses the JSON body of an identity-provider sign-in reply into public fields and builds a
 * CredentialInfo from part of it. parse fills every field from one JSONObject: absent or empty
 * strings become null, absent numbers 0 and absent flags false. Malformed JSON or null input is
 * wrapped as an ApiException that names this class and carries the input.
 */
package com.garlalio.internal;

import org.json.JSONException;
import org.json.JSONObject;

/** Reply of an identity-provider sign-in: the tokens, or a pending confirmation or error message. */
public final class SignInResponse implements StringParser {
    public boolean needsConfirmation;
    public String errorMessage;
    public String email;
    public String pendingToken;
    public String refreshToken;
    /**
     * Filled from the reply's idToken key, not from an accessToken key.
     */
    public String accessToken;
    public long expiresIn;
    public String providerId;
    public String rawUserInfo;
    public boolean isNewUser;
    public String federatedId;
    public String displayName;

    @Override
    public StringParser parse(String json) throws ApiException {
        try {
            JSONObject object = new JSONObject(json);
            needsConfirmation = object.optBoolean("needConfirmation", false);
            errorMessage = StringUtils.nullIfEmpty(object.optString("errorMessage", null));
            email = StringUtils.nullIfEmpty(object.optString("email", null));
            pendingToken = StringUtils.nullIfEmpty(object.optString("pendingToken", null));
            refreshToken = StringUtils.nullIfEmpty(object.optString("refreshToken", null));
            accessToken = StringUtils.nullIfEmpty(object.optString("idToken", null));
            // An absent expiresIn gives 0; optLong also turns a numeric string such as "3600" into
            // 3600.
            expiresIn = object.optLong("expiresIn", 0L);
            providerId = StringUtils.nullIfEmpty(object.optString("providerId", null));
            rawUserInfo = StringUtils.nullIfEmpty(object.optString("rawUserInfo", null));
            isNewUser = object.optBoolean("isNewUser", false);
            federatedId = StringUtils.nullIfEmpty(object.optString("federatedId", null));
            displayName = StringUtils.nullIfEmpty(object.optString("displayName", null));
            // Returns this same object, so an instance holds only the fields of the reply it
            // parsed last.
            return this;
        } catch (NullPointerException | JSONException e) {
            throw ParseErrors.wrap(e, "SignInResponse", json);
        }
    }

    /** The provider's credential for this account: its federated id, provider and display name. */
    public CredentialInfo toCredential() {
        // Any of the three values may be null when the reply lacked that key or left it empty.
        return new CredentialInfo(federatedId, providerId, displayName);
    }
}
