package com.garlalio.internal;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/** Kind 0: the update dialog's download button opens the release's download address. */
public final class UpdateDownloadListener implements DialogInterface.OnClickListener {
    public final int kind;
    private final Activity activity;
    private final ServiceHandle release;

    public UpdateDownloadListener(Activity activity, ServiceHandle release, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.release = release;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(release.downloadUrl)));
        } catch (ActivityNotFoundException ignored) {
            // No browser: the dialog just closes.
        }
    }
}
