package com.garlalio.internal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Opens a web address in the phone's browser; false when no app can show it. */
public final class UrlLauncher {
    private UrlLauncher() {
    }

    public static boolean open(Context context, String url) {
        return SettingsLauncher.tryStart(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
