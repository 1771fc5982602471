package com.garlalio.internal;

import org.json.JSONException;
import org.json.JSONObject;

/** Body of a phone sign-in (/verifyPhoneNumber): the verification session and SMS code, and the user's token to link. */
public final class PhoneVerificationRequest implements JsonBody {
    private final String sessionInfo;
    private final String code;
    public String idToken;

    public PhoneVerificationRequest(String sessionInfo, String code) {
        this.sessionInfo = Checks.checkNotEmpty(sessionInfo);
        this.code = Checks.checkNotEmpty(code);
    }

    @Override
    public String getBody() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("sessionInfo", sessionInfo);
        object.put("code", code);
        if (idToken != null) {
            object.put("idToken", idToken);
        }
        return object.toString();
    }
}
