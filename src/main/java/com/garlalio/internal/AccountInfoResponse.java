package com.garlalio.internal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Reply of an account lookup: the users the token belongs to (one, or none for a deleted account). */
public final class AccountInfoResponse implements StringParser {
    public JSONArray users;

    @Override
    public StringParser parse(String json) throws ApiException {
        try {
            users = new JSONObject(json).optJSONArray("users");
            return this;
        } catch (NullPointerException | JSONException e) {
            throw ParseErrors.wrap(e, "AccountInfoResponse", json);
        }
    }
}
