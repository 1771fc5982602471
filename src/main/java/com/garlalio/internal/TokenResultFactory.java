/*
 * Builds a LabelledMap from a token, with the raw token as the label and its parsed claims as the
 * values. A parse failure logs a warning and falls back to an empty map.
 */
package com.garlalio.internal;

import com.google.android.gms.common.logging.Logger;

import java.util.HashMap;
import java.util.Map;

public abstract class TokenResultFactory {
  public static final Logger LOG = new Logger("GetTokenResultFactory");

  public static LabelledMap fromToken(String token) {
    Map<String, Object> claims;
    try {
      claims = TokenClaims.parseClaims(token);
    } catch (TokenParseException e) {
      LOG.w("Error parsing token claims");
      // The label still holds the token even when its claims could not be read.
      claims = new HashMap<>();
    }

    LabelledMap tokenResult = new LabelledMap();
    tokenResult.label = token;
    tokenResult.values = claims;

    return tokenResult;
  }
}
