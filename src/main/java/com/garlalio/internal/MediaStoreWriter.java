package com.garlalio.internal;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Static helpers of the app's media files and system settings, and the base of the exception
 * suppression helpers (the base keeps only the first exception).
 */
public abstract class MediaStoreWriter {
    public void suppress(IllegalStateException primary, Exception other) {
    }

    /** A positive int system property; mask 12 means the default bounds 1..Integer.MAX_VALUE. */
    public static int getIntProperty(int defaultValue, int mask, String name) {
        return (int) getIntProperty(name, defaultValue, 1, Integer.MAX_VALUE);
    }

    public static long getIntProperty(String name, long defaultValue, long min, long max) {
        String value = System.getProperty(name);
        if (value == null) return defaultValue;
        long parsed;
        try {
            parsed = Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new IllegalStateException("System property '" + name + "' has unrecognized value '" + value + "'");
        }
        if (parsed < min || parsed > max) {
            throw new IllegalStateException("System property '" + name + "' should be in range " + min + ".." + max + ", but is '" + parsed + "'");
        }
        return parsed;
    }

    public static boolean tryStartActivity(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }

    /** True when the offline licence token's subject is this account id; any unreadable token is false. */
    public static boolean tokenMatches(String token, String accountId) {
        try {
            return token != null && accountId != null && accountId.equals(AuthUserState.claims(token).optString("sub", null));
        } catch (Exception e) {
            return false;
        }
    }

    /** The music the user picked for the car greeting. */
    public static File getMusicFile(Context context) {
        return new File(context.getApplicationContext().getFilesDir(), "car_greeting_music");
    }

    /** Copies the picked music over the stored one (through a temporary file) and keeps its name. */
    public static void save(Context context, InputStream in, String displayName) throws IOException {
        if (in == null) throw new IOException("No input");
        File target = getMusicFile(context);
        File temp = new File(target.getPath() + ".tmp");
        try (InputStream input = in; OutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) out.write(buffer, 0, read);
        }
        if (temp.length() == 0 || !temp.renameTo(target)) {
            temp.delete();
            throw new IOException("Music not saved");
        }
        // The app's settings file (CarViewPrefs.getCarviewPreferences), read without the Kotlin prefs object.
        context.getApplicationContext().getSharedPreferences("carview_settings", Context.MODE_PRIVATE).edit()
                .putString("car_greeting_music_name", displayName).apply();
    }
}
