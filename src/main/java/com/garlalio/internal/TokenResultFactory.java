package com.garlalio.internal;

import java.util.HashMap;
import java.util.Map;

public abstract class TokenResultFactory {
  public static final DebugLog LOG = new DebugLog("GetTokenResultFactory");

  /**
   * An unparseable token yields empty claims but keeps the raw token as the label, so no parse
   * exception reaches the caller.
   */
  public static LabelledMap fromToken(String token) {
    Map<String, Object> claims;
    try {
      claims = TokenClaims.parseClaims(token);
    } catch (TokenParseException e) {
      LOG.warn("Error parsing token claims");
      claims = new HashMap<>();
    }

    LabelledMap tokenResult = new LabelledMap();
    tokenResult.label = token;
    tokenResult.values = claims;

    return tokenResult;
  }
}
