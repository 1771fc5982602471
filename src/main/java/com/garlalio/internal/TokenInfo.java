package com.garlalio.internal;

import com.google.android.gms.common.internal.Preconditions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's tokens from the token service: the refresh token, the access (ID) token and how long
 * it lasts, counted from when it was issued.
 */
public final class TokenInfo implements StringParser {
    public String refreshToken;
    public String accessToken;
    public Long expiresIn;
    public String tokenType;
    public Long issuedAt;

    public TokenInfo() {
        this.issuedAt = System.currentTimeMillis();
    }

    public TokenInfo(String refreshToken, String accessToken, Long expiresIn) {
        this(refreshToken, accessToken, expiresIn, "Bearer", System.currentTimeMillis());
    }

    public TokenInfo(String refreshToken, String accessToken, Long expiresIn, String tokenType, Long issuedAt) {
        Preconditions.checkNotEmpty(refreshToken);
        this.refreshToken = refreshToken;
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
        this.tokenType = tokenType;
        this.issuedAt = issuedAt;
    }

    /** Reads a token service response; the token counts as issued now. */
    @Override
    public StringParser parse(String json) throws ApiException {
        try {
            JSONObject object = new JSONObject(json);
            this.refreshToken = StringUtils.nullIfEmpty(object.optString("refresh_token"));
            this.accessToken = StringUtils.nullIfEmpty(object.optString("access_token"));
            this.expiresIn = object.optLong("expires_in", 0L);
            this.tokenType = StringUtils.nullIfEmpty(object.optString("token_type"));
            this.issuedAt = System.currentTimeMillis();
            return this;
        } catch (NullPointerException | JSONException e) {
            throw ParseErrors.wrap(e, "TokenInfo", json);
        }
    }

    /** Reads tokens stored with their issue time. */
    public static TokenInfo fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            TokenInfo token = new TokenInfo();
            token.refreshToken = object.optString("refresh_token", null);
            token.accessToken = object.optString("access_token", null);
            token.expiresIn = object.optLong("expires_in");
            token.tokenType = object.optString("token_type", null);
            token.issuedAt = object.optLong("issued_at");
            return token;
        } catch (JSONException e) {
            throw new TokenParseException(e);
        }
    }

    /** Valid while more than five minutes of its lifetime remain. */
    public boolean isValid() {
        return System.currentTimeMillis() + 300000L < issuedAt + expiresIn * 1000L;
    }
}
