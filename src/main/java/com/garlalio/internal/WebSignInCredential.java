/*
 * Carries one sign-in request in two forms. getBody builds the JSON sent to the endpoint, and
 * writeToParcel writes the same four fields as numbered parcel fields. hasIdToken and primary are
 * set after construction. getBody sends idToken only when hasIdToken is true, while the parcel
 * always writes both.
 */
package com.garlalio.internal;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of an identity-provider sign-in (/verifyAssertion): the provider's tokens as a form-encoded
 * post body. primary is the signed-in user's token when hasIdToken, to link the provider to that user.
 */
public final class WebSignInCredential implements JsonBody, ParcelableEntity {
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
        // Both flags are always sent as true, asking for a secure token and the provider's
        // credential in the response.
        object.put("returnSecureToken", true);
        object.put("returnIdpCredential", true);
        if (hasIdToken) {
            object.put("idToken", primary);
        }
        return object.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The header's start position is kept so finishHeader can close the parcel once every
        // field is written.
        int header = ParcelWriter.beginHeader(20293, parcel);
        ParcelWriter.writeString(parcel, 1, requestUri);
        ParcelWriter.writeString(parcel, 2, postBody);
        // Field 3 holds hasIdToken, written by hand after its own header as 1 or 0.
        ParcelWriter.writeHeader(parcel, 3, 4);
        parcel.writeInt(hasIdToken ? 1 : 0);
        ParcelWriter.writeString(parcel, 4, primary);
        ParcelWriter.finishHeader(header, parcel);
    }
}
