/*
 * Stores the assistant's model name in the CarView preferences and an API key encrypted with
 * AES-GCM in the private cavi_private preferences. getOrCreateKey supplies the same Android
 * Keystore key to storeApiKey and getApiKey, so a value written by one can be read back by the
 * other while the alias exists. The IV and the ciphertext are stored side by side, and hasApiKey
 * only checks that the ciphertext entry is non-empty.
 */
package com.garlalio.youtube;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.util.Base64;

import com.garlalio.internal.CarViewPrefs;
import com.garlalio.internal.ThrowingDispatcher;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

final class CaviSecureStore {
    /**
     * An AndroidKeyStore instance must be loaded before it can be queried. An existing key under
     * the alias is reused so earlier ciphertext stays readable; otherwise a new AES key is
     * generated inside the keystore with purpose 3 (encrypt plus decrypt), GCM and no padding,
     * matching the cipher string the callers use.
     */
    public static SecretKey getOrCreateKey() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        if (keyStore.containsAlias("carview.cavi.user-key.v1")) {
            return (SecretKey) keyStore.getKey("carview.cavi.user-key.v1", null);
        }
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        keyGenerator.init(new KeyGenParameterSpec.Builder("carview.cavi.user-key.v1", 3)
                .setBlockModes("GCM").setEncryptionPaddings("NoPadding").build());
        return keyGenerator.generateKey();
    }

    /**
     * Null, empty or whitespace-only values fall back to the default. Until the migration flag is
     * set, a stored gpt-4.1-mini is replaced and saved together with the flag, so the rewrite runs
     * once: stored gpt-4.1-mini with flag false returns and saves gpt-6.1-sol, and choosing
     * gpt-4.1-mini again later is kept.
     */
    public static String getAiModel(Context context) {
        boolean isEmpty;
        String str;
        SharedPreferences sharedPreferences = CarViewPrefs.getCarviewPreferences(context);
        String string = sharedPreferences.getString("cavi_ai_model", "gpt-6.1-sol");
        isEmpty = true;
        if (string != null) {
            int i = 0;
            // Whitespace is tested per code point, stepping by charCount so surrogate pairs are
            // skipped whole.
            while (i < string.length()) {
                int codePointAt = string.codePointAt(i);
                if (Character.isWhitespace(codePointAt)) {
                    i += Character.charCount(codePointAt);
                } else {
                    isEmpty = false;
                    break;
                }
            }
        }
        if (isEmpty) {
            string = "gpt-6.1-sol";
        }
        if (sharedPreferences.getBoolean("cavi_ai_model_default_updated_v2", false)) {
            return string;
        }
        // The old default model is replaced by the new default once.
        if (!"gpt-4.1-mini".equals(string)) {
            int i2 = 0;
            while (true) {
                if (i2 >= string.length()) {
                    str = "gpt-6.1-sol";
                    break;
                }
                int codePointAt2 = string.codePointAt(i2);
                if (!Character.isWhitespace(codePointAt2)) {
                    str = string;
                    break;
                }
                i2 += Character.charCount(codePointAt2);
            }
        } else {
            str = "gpt-6.1-sol";
        }
        sharedPreferences.edit().putString("cavi_ai_model", str).putBoolean(
                "cavi_ai_model_default_updated_v2", true).apply();
        return str;
    }

    public static boolean hasApiKey(Context context) {
        return !context.getSharedPreferences("cavi_private", Context.MODE_PRIVATE).getString("value", "").isEmpty();
    }

    /**
     * Decrypts in mode 2 using the stored IV and a 128-bit GCM tag, with both Base64 entries read
     * using flag 2 (no wrapping), as storeApiKey writes them. If the keystore key has been
     * replaced since storing, tag verification fails and doFinal throws.
     */
    public static String getApiKey(Context context) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SharedPreferences sharedPreferences = context.getSharedPreferences("cavi_private", Context.MODE_PRIVATE);
        if (!hasApiKey(context)) {
            return "";
        }
        Cipher instance = Cipher.getInstance("AES/GCM/NoPadding");
        instance.init(2, getOrCreateKey(), new GCMParameterSpec(128, Base64.decode(sharedPreferences.getString("iv", ""), 2)));
        return new String(instance.doFinal(Base64.decode(sharedPreferences.getString("value", ""), 2)), StandardCharsets.UTF_8);
    }

    public static void storeApiKey(Context context, String str) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Only 10 to 512 letters, digits, underscores or hyphens pass; anything else goes to the
        // rejection call and nothing is stored.
        if (str == null || str.length() < 10 || str.length() > 512 || !str.matches("[A-Za-z0-9_-]+")) {
            ThrowingDispatcher.throwIllegalArgument("Invalid API key");
            return;
        }
        Cipher instance = Cipher.getInstance("AES/GCM/NoPadding");
        // Mode 1 encrypts; no IV is passed, so the cipher generates one, which getIV reads
        // afterwards for storage.
        instance.init(1, getOrCreateKey());
        byte[] doFinal = instance.doFinal(str.getBytes(StandardCharsets.UTF_8));
        // The IV and the ciphertext are written in one synchronous commit so they stay paired; a
        // false result takes the I/O failure path.
        if (context.getSharedPreferences("cavi_private", Context.MODE_PRIVATE).edit()
                .putString("iv", Base64.encodeToString(instance.getIV(), 2))
                .putString("value", Base64.encodeToString(doFinal, 2)).commit()) {
            return;
        }
        ThrowingDispatcher.throwIoExceptionMessage("Key storage failed");
    }
}
