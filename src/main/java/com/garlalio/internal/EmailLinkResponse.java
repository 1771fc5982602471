/*
 * Fills its own fields from the JSON reply and returns itself.
 */
package com.garlalio.internal;

import org.json.JSONException;
import org.json.JSONObject;

/** Reply of an email-link sign-in. */
public final class EmailLinkResponse implements StringParser {
    public String idToken;
    public String refreshToken;
    public long expiresIn;
    public boolean isNewUser;

    @Override
    public StringParser parse(String json) throws ApiException {
        try {
            JSONObject object = new JSONObject(json);
            // A token that is missing or empty ends up null; a missing expiresIn reads as 0 and a
            // missing isNewUser as false.
            idToken = StringUtils.nullIfEmpty(object.optString("idToken", null));
            refreshToken = StringUtils.nullIfEmpty(object.optString("refreshToken", null));
            expiresIn = object.optLong("expiresIn", 0L);
            isNewUser = object.optBoolean("isNewUser", false);
            return this;
        } catch (NullPointerException | JSONException e) {
            // Both caught exception kinds are rethrown through ParseErrors.wrap with the class
            // name and the raw text.
            throw ParseErrors.wrap(e, "EmailLinkResponse", json);
        }
    }
}
