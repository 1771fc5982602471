package com.garlalio.internal;

import android.content.Context;
import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import org.json.JSONObject;

/**
 * Verifies the licence server's offline tokens for one account email. A token is
 * base64url(claims JSON) + "." + base64url(ECDSA P-256/SHA-256 signature of the first part), made
 * with the server's key; the public half ships as the asset license_public_key.der. Without that
 * key (as in a build that lacks it) no token verifies.
 */
public final class AuthUserState {
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
    public final String email;
    public final PublicKey serverKey;

    public AuthUserState(String email, PublicKey serverKey) {
        this.email = email;
        this.serverKey = serverKey;
    }

    public static AuthUserState create(Context context, String email) {
        PublicKey key;
        try (InputStream in = context.getAssets().open("license_public_key.der")) {
            java.io.ByteArrayOutputStream der = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            for (int n; (n = in.read(buffer)) > 0; ) {
                der.write(buffer, 0, n);
            }
            key = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(der.toByteArray()));
        } catch (IOException | java.security.GeneralSecurityException e) {
            key = null;
        }
        return new AuthUserState(email, key);
    }

    /**
     * Returns the token's times when its signature verifies, it names this email (and nonce,
     * when one is given) and now lies in [nbf, exp); otherwise null.
     */
    public LicenseInfo verify(long now, String token, String nonce) {
        if (serverKey == null || token == null || token.length() > 4096) {
            return null;
        }
        String[] parts = token.split("\\.", -1);
        if (parts.length != 2) {
            return null;
        }
        try {
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initVerify(serverKey);
            signature.update(parts[0].getBytes(StandardCharsets.US_ASCII));
            if (!signature.verify(Base64.decode(parts[1], FLAGS))) {
                return null;
            }
            JSONObject claims = claims(token);
            long issuedAt = claims.getLong("iat");
            long validFrom = claims.getLong("nbf");
            long validUntil = claims.getLong("exp");
            if (!email.equals(claims.optString("email")) || (nonce != null && !nonce.equals(claims.optString("nonce")))
                    || now < validFrom || now >= validUntil || issuedAt > validUntil) {
                return null;
            }
            return new LicenseInfo(issuedAt, validFrom, validUntil);
        } catch (Exception e) {
            return null;
        }
    }

    /** The claims part of a token, not verified. */
    public static JSONObject claims(String token) throws org.json.JSONException {
        String payload = token.substring(0, token.indexOf('.'));
        return new JSONObject(new String(Base64.decode(payload, FLAGS), StandardCharsets.UTF_8));
    }
}
