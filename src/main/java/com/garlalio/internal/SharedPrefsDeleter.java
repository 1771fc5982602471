/*
 * Deletes a named shared preferences file, returning whether the deletion succeeded.
 */
package com.garlalio.internal;

import android.content.Context;

public abstract class SharedPrefsDeleter {
    public static final boolean deleteNamedPrefs(Context context, String str) {
        // These calls throw NullPointerException for a null argument before anything is deleted.
        context.getClass();
        str.getClass();
        return context.deleteSharedPreferences(str);
    }
}
