package com.garlalio.internal;

import org.json.JSONException;
import org.json.JSONObject;

/** The project's reCAPTCHA configuration: the full name of its Enterprise site key. */
public final class ProviderInfo implements StringParser {
    public String siteKey;

    @Override
    public StringParser parse(String json) throws ApiException {
        try {
            siteKey = StringUtils.nullIfEmpty(new JSONObject(json).optString("recaptchaKey", null));
            return this;
        } catch (NullPointerException | JSONException e) {
            throw ParseErrors.wrap(e, "ProviderInfo", json);
        }
    }
}
