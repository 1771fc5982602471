/*
 * Parses greeting entries from JSON into SessionRecord objects, validates their fields and URLs,
 * and reads a cached entry back from preferences. parseGreeting enforces length, format and size
 * limits and rejects a bad entry by throwing through ThrowingDispatcher. loadCachedGreeting wraps
 * it and returns null on any failure, or when the language or occasion does not match. sha256Hex
 * is a standalone lowercase hex digest helper.
 */
package com.garlalio.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GreetingUtils {
    static {
        Executors.newSingleThreadExecutor();
        new Handler(Looper.getMainLooper());
    }

    public static String sha256Hex(byte[] data) throws NoSuchAlgorithmException {
        StringBuilder hex = new StringBuilder();
        // Each of the 32 digest bytes is masked to the range 0 to 255 and printed as two lowercase
        // hex digits, so byte -1 becomes ff, and the result is a 64-character string.
        for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
            hex.append(String.format(Locale.ROOT, "%02x", b & 0xFF));
        }
        return hex.toString();
    }

    public static SessionRecord parseGreeting(JSONObject json) throws JSONException {
        String id = json.getString("id");
        String title = json.getString("title");
        String language = json.getString("language");
        String text = json.getString("text");
        String url = json.getString("url");
        String sha256 = json.getString("sha256");
        long bytes = json.getLong("bytes");
        // The music fields and the occasion are optional: an entry without music gets empty
        // strings and a size of zero, and occasion defaults to arrival.
        String musicUrl = json.optString("musicUrl", "");
        String musicSha256 = json.optString("musicSha256", "");
        long musicBytes = json.optLong("musicBytes", 0L);
        String occasion = json.optString("occasion", "arrival");
        SessionRecord greeting = new SessionRecord(id, title, language, text, url, sha256, bytes, musicUrl, musicSha256, musicBytes, occasion);
        // The required rules are: occasion is arrival or departure; id is 1 to 60 lowercase
        // letters, digits or hyphens; title is non-blank and at most 80 characters; language is
        // vi, en or th; text is non-blank and at most 600 characters; url passes
        // isValidGreetingUrl; sha256 is 64 lowercase hex characters; and bytes is from 100 to
        // 5242880 (5 MiB).
        if (Arrays.asList("arrival", "departure").contains(occasion) && id.matches("[a-z0-9-]{1,60}") && !title.trim().isEmpty() && title.length() <= 80 && Arrays.asList("vi", "en", "th").contains(language) && !text.trim().isEmpty() && text.length() <= 600 && isValidGreetingUrl(url) && sha256.matches("[a-f0-9]{64}") && bytes >= 100L && bytes <= 5242880L) {
            // An empty musicUrl skips the music checks; otherwise the music must meet the same
            // URL, hash and size rules as the main file.
            if (musicUrl.isEmpty() || isValidGreetingUrl(musicUrl) && musicSha256.matches("[a-f0-9]{64}") && musicBytes >= 100L && musicBytes <= 5242880L) {
                return greeting;
            }
            ThrowingDispatcher.throwIoExceptionMessage("Invalid background music");
        } else {
            ThrowingDispatcher.throwIoExceptionMessage("Invalid greeting entry");
        }
        return null;
    }

    public static boolean isValidGreetingUrl(String value) {
        try {
            URI uri = new URI(value);
            // Accepts only https URLs on the one fixed host, with no user info, query, fragment or
            // explicit port, and a path under /greetings/; a malformed URI is caught and gives
            // false.
            return "https".equals(uri.getScheme()) && uri.getRawUserInfo() == null && uri.getRawQuery() == null && uri.getRawFragment() == null && uri.getPort() == -1 && "greetings-cdn.example".equals(uri.getHost()) && uri.getPath().startsWith("/greetings/");
        } catch (Exception e) {
            return false;
        }
    }

    public static SessionRecord loadCachedGreeting(Context context, Occasion metadata) {
        try {
            // Any parse or validation failure yields null instead of throwing. The cached entry is
            // used only if it matches the current app language and the requested occasion
            // (the record keeps language in deviceModel and occasion in appId, by argument order).
            SessionRecord greeting = parseGreeting(new JSONObject(CarViewPrefs.getCarviewPreferences(context).getString(metadata.prefKey, "")));
            if (greeting.deviceModel.equals(CarViewPrefs.getAppLanguage(context)) && greeting.appId.equals(metadata.key)) {
                return greeting;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }
}
