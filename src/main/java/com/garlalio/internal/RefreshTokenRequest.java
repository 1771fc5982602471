package com.garlalio.internal;

import org.json.JSONException;
import org.json.JSONObject;

/** Body of a token service call that trades a refresh token for a new access token. */
public final class RefreshTokenRequest implements JsonBody {
    private final String refreshToken;

    public RefreshTokenRequest(String refreshToken) {
        this.refreshToken = Checks.checkNotEmpty(refreshToken);
    }

    @Override
    public String getBody() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("grantType", "refresh_token");
        object.put("refreshToken", refreshToken);
        return object.toString();
    }
}
