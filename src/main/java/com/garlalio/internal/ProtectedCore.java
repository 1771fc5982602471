package com.garlalio.internal;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The encrypted projection core shipped in the app's assets: its module id, the AAD of its
 * encryption, the SHA-256 of its plaintext, and the encrypted bytes. A build without the core
 * assets fails to load it, so nothing that needs the core gets past activation.
 */
public final class ProtectedCore {
    public final String moduleId;
    public final String aad;
    public final String plaintextSha256;

    private ProtectedCore(String moduleId, String aad, String plaintextSha256) {
        this.moduleId = moduleId;
        this.aad = aad;
        this.plaintextSha256 = plaintextSha256;
    }

    public static ProtectedCore loadProtectedCore(Context context) throws IOException, JSONException {
        JSONObject meta = new JSONObject(new String(readAsset(context, "protected_core.json"), StandardCharsets.UTF_8));
        return new ProtectedCore(meta.getString("moduleId"), meta.getString("aad"), meta.getString("sha256"));
    }

    public byte[] loadCoreBytes(Context context) throws IOException {
        return readAsset(context, "protected_core.bin");
    }

    public static String sha256Hex(byte[] data) throws NoSuchAlgorithmException {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }

    private static byte[] readAsset(Context context, String name) throws IOException {
        try (InputStream in = context.getAssets().open(name)) {
            return in.readAllBytes();
        }
    }
}
