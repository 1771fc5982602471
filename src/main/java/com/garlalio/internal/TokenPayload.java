package com.garlalio.internal;

import org.json.JSONException;
import org.json.JSONObject;

/** Body of an account lookup: the access token of the signed-in user. */
public final class TokenPayload implements JsonBody {
    private final String idToken;

    public TokenPayload(String idToken) {
        this.idToken = Checks.checkNotEmpty(idToken);
    }

    @Override
    public String getBody() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("idToken", idToken);
        return object.toString();
    }
}
