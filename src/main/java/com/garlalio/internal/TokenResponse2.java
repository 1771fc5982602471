/*
 * Parses a JSON token response into its public fields and returns itself.
 */
package com.garlalio.internal;

import org.json.JSONException;
import org.json.JSONObject;

public final class TokenResponse2 implements StringParser {
    public String idToken;
    public String refreshToken;
    public long expiresIn;
    public boolean isNewUser;
    public String temporaryProof;
    public String phoneNumber;

    @Override
    public final StringParser parse(String json) throws ApiException {
        try {
            JSONObject object = new JSONObject(json);
            // String fields pass through StringUtils.nullIfEmpty. Absent numeric and boolean keys
            // fall back to 0 and false.
            this.idToken = StringUtils.nullIfEmpty(object.optString("idToken", null));
            this.refreshToken = StringUtils.nullIfEmpty(object.optString("refreshToken", null));
            this.expiresIn = object.optLong("expiresIn", 0L);
            StringUtils.nullIfEmpty(object.optString("localId", null));
            this.isNewUser = object.optBoolean("isNewUser", false);
            this.temporaryProof = StringUtils.nullIfEmpty(object.optString("temporaryProof", null));
            this.phoneNumber = StringUtils.nullIfEmpty(object.optString("phoneNumber", null));
            return this;
        } catch (JSONException | NullPointerException e) {
            // A JSONException or NullPointerException is wrapped together with the raw text by
            // ParseErrors.wrap and thrown as ApiException.
            throw ParseErrors.wrap(e, "", json);
        }
    }
}
