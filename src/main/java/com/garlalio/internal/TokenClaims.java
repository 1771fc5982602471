package com.garlalio.internal;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TokenClaims {
    private TokenClaims() {
    }

    /**
     * The claims of a JWT: its second part, URL-safe Base64 of a JSON object. Nested objects and
     * arrays become maps and lists. A token with fewer than two parts has no claims; a payload
     * that is not Base64 of a JSON object throws TokenParseException.
     */
    public static Map<String, Object> parseClaims(String token) {
        String[] parts = token.split("\\.", -1);
        if (parts.length < 2) {
            return new HashMap<>();
        }
        try {
            String json = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
            return toMap(new JSONObject(json));
        } catch (IllegalArgumentException | JSONException e) {
            throw new TokenParseException(e);
        }
    }

    private static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(object.get(key)));
        }
        return map;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        return value;
    }
}
