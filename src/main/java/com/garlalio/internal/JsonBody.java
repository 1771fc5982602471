package com.garlalio.internal;

import org.json.JSONException;

/** A request whose body is posted as JSON. */
public interface JsonBody {
    String getBody() throws JSONException;
}
