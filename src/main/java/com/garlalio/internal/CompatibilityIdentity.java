package com.garlalio.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.garlalio.youtube.DirectProjectionService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.function.Consumer;

/**
 * The compatible phone identity: a certificate and key that head units accept, fetched
 * from the identity source and kept in the Android key store under ALIAS. The source is the Java
 * system property SOURCE_SETTING; unset, nothing is fetched and preparation fails.
 */
public final class CompatibilityIdentity {
    public static final String ALIAS = "duo_identity_compatible";
    public static final String SOURCE_SETTING = "carview.identity.url";
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The callback of the preparation in flight; DeferredCallback hands it the result. */
    public static volatile Consumer<Object> pending;

    private CompatibilityIdentity() {
    }

    /** Prepares the identity off the main thread; callback (may be null) gets TRUE or FALSE on the main thread. */
    public static void prepareIdentity(Context context, Consumer<Object> callback) {
        SharedPreferences prefs = context.getSharedPreferences("duo_direct", Context.MODE_PRIVATE);
        pending = callback;
        ProjectionUtils.prepareExecutor.execute(new PrepareIdentityOrUpdateTask(prefs.getString("identity_alias", ""), prefs,
                prefs.getBoolean("identity_manual_default", false), context.getApplicationContext()));
    }

    /** Prepares a new compatible identity once the stored one has expired. */
    public static void scheduleIdentityRefresh(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("duo_direct", Context.MODE_PRIVATE);
        if (prefs.contains("compatible_identity_alias") && !prefs.contains("identity_alias")
                && prefs.getLong("compatible_identity_expiry", 0L) < System.currentTimeMillis()) {
            prepareIdentity(context, null);
        }
    }

    public static byte[] fetchCompatibilityFile(String name) throws IOException {
        String source = System.getProperty(SOURCE_SETTING, "");
        if (!source.startsWith("https://")) throw new IOException("No identity source");
        HttpURLConnection connection = (HttpURLConnection) new URL(source + "/" + name).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() != 200) throw new IOException("Identity source answered " + connection.getResponseCode());
            try (InputStream in = connection.getInputStream(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (out.size() + read > 65536) throw new IOException("Identity file too large");
                    out.write(buffer, 0, read);
                }
                return out.toByteArray();
            }
        } finally {
            connection.disconnect();
        }
    }

    /** Stores the PEM certificate and PKCS#8 key under ALIAS and records it with its expiry. */
    public static void installCompatibilityIdentity(Context context, byte[] certificatePem, byte[] privateKeyPem) throws IOException, GeneralSecurityException {
        X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(certificatePem));
        byte[] der = pemBody(privateKeyPem, "PRIVATE KEY");
        PrivateKey key;
        try {
            key = KeyFactory.getInstance(certificate.getPublicKey().getAlgorithm()).generatePrivate(new PKCS8EncodedKeySpec(der));
        } finally {
            java.util.Arrays.fill(der, (byte) 0);
        }
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        store.load(null);
        store.setEntry(ALIAS, new KeyStore.PrivateKeyEntry(key, new Certificate[]{certificate}), null);
        SharedPreferences.Editor editor = context.getSharedPreferences("duo_direct", Context.MODE_PRIVATE).edit()
                .putString("compatible_identity_alias", ALIAS)
                .putLong("compatible_identity_expiry", certificate.getNotAfter().getTime());
        // The identity that the car asked for is there: a live session keeps its state.
        if (!DirectProjectionService.running) {
            editor.putString("state", "DISCONNECTED");
        }
        editor.apply();
    }

    private static byte[] pemBody(byte[] pem, String type) throws IOException {
        String text = new String(pem, StandardCharsets.US_ASCII);
        String begin = "-----BEGIN " + type + "-----";
        int start = text.indexOf(begin);
        int end = text.indexOf("-----END " + type + "-----");
        if (start < 0 || end < start) throw new IOException("Not a PEM " + type);
        return Base64.decode(text.substring(start + begin.length(), end), Base64.DEFAULT);
    }
}
