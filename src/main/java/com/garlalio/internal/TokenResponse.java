/*
 * Reads an id token, a refresh token and an expiry from a JSON reply and returns itself, so a
 * caller can parse and read in one expression. Any JSON or null failure is passed to
 * ParseErrors.wrap with the tag c61 and the raw text.
 */
package com.garlalio.internal;

import org.json.JSONException;
import org.json.JSONObject;

public final class TokenResponse
        implements StringParser {

    public String idToken;

    public String refreshToken;

    public long expiresIn;

    @Override
    public final StringParser parse(String json) throws ApiException {
        try {
            JSONObject object = new JSONObject(json);
            // A missing key gives null through the null default, before nullIfEmpty is applied.
            this.idToken = StringUtils.nullIfEmpty(object.optString("idToken", null));
            StringUtils.nullIfEmpty(object.optString("displayName", null));
            StringUtils.nullIfEmpty(object.optString("email", null));
            this.refreshToken = StringUtils.nullIfEmpty(object.optString("refreshToken", null));
            // A missing expiresIn reads as 0.
            this.expiresIn = object.optLong("expiresIn", 0L);
            return this;
        } catch (NullPointerException | JSONException e) {
            throw ParseErrors.wrap(e, "c61", json);
        }
    }
}
