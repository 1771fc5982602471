/*
 * Opens system settings screens from a context. Every launch goes through tryStart, so a missing
 * activity or a refused launch gives false instead of an exception.
 */
package com.garlalio.internal;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/** Opens system settings screens; a screen the phone lacks is reported, not thrown. */
public final class SettingsLauncher {
    private SettingsLauncher() {
    }

    /**
     * Returns true once startActivity returns, and false on either caught exception; callers can
     * use false to fall back to another screen.
     */
    public static boolean tryStart(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }

    public static boolean openAppDetails(Context context) {
        // A package: URI built from this app's own package name selects its details page.
        return tryStart(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null)));
    }

    public static boolean openSystemSettings(Context context) {
        return tryStart(context, new Intent(Settings.ACTION_SETTINGS));
    }
}
