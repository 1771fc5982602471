package com.garlalio.internal;

import org.json.JSONException;
import org.json.JSONObject;

/** Body of an email-link sign-in: the address, the link's one-time code and, to link, the user's token. */
public final class EmailLinkRequest implements JsonBody {
    private final String email;
    private final String oobCode;
    private final String idToken;

    public EmailLinkRequest(String email, String oobCode, String idToken) {
        this.email = Checks.checkNotEmpty(email);
        this.oobCode = Checks.checkNotEmpty(oobCode);
        this.idToken = idToken;
    }

    @Override
    public String getBody() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("email", email);
        object.put("oobCode", oobCode);
        if (idToken != null) {
            object.put("idToken", idToken);
        }
        return object.toString();
    }
}
