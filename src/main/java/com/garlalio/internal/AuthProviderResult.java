/*
 * Fills this object from a JSON reply and returns it, so one instance can be parsed into again.
 * Failures are rethrown through ParseErrors with the class name and the raw text.
 */
package com.garlalio.internal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Reply of a provider lookup for an email: whether it is registered and the sign-in methods it has. */
public final class AuthProviderResult implements StringParser {
    public boolean registered;
    public final List<String> signInMethods = new ArrayList<>();

    @Override
    public StringParser parse(String json) throws ApiException {
        try {
            JSONObject object = new JSONObject(json);
            registered = object.optBoolean("registered", false);
            // The list is cleared first, so a reparse keeps no methods from the previous reply.
            signInMethods.clear();
            // A missing or non-array signinMethods leaves the list empty, just as a missing
            // registered reads as false.
            JSONArray methods = object.optJSONArray("signinMethods");
            for (int i = 0; methods != null && i < methods.length(); i++) {
                signInMethods.add(methods.getString(i));
            }
            return this;
        } catch (NullPointerException | JSONException e) {
            throw ParseErrors.wrap(e, "AuthProviderResult", json);
        }
    }
}
