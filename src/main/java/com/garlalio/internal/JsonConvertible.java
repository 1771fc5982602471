package com.garlalio.internal;

import org.json.JSONException;

/** A value that writes itself as JSON text. */
public interface JsonConvertible {
    String toJson() throws JSONException;
}
