package com.garlalio.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of an identity-provider sign-in (/verifyAssertion): the provider's tokens as a form-encoded
 * post body. primary is the signed-in user's token when hasIdToken, to link the provider to that user.
 */
public final class WebSignInCredential implements JsonBody {
    public final String requestUri;
    public final String postBody;
    public boolean hasIdToken;
    public String primary;

    public WebSignInCredential(String requestUri, String postBody) {
        this.requestUri = requestUri;
        this.postBody = postBody;
    }

    @Override
    public String getBody() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("requestUri", requestUri);
        object.put("postBody", postBody);
        object.put("returnSecureToken", true);
        object.put("returnIdpCredential", true);
        if (hasIdToken) {
            object.put("idToken", primary);
        }
        return object.toString();
    }
}
