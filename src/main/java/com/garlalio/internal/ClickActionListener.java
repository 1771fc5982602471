/*
 * Handles a View click by running one launch chosen by the int action fixed at construction: open
 * the app, start setup with or without the duo_quick_start extra, stop the mirror service, open
 * Maps guidance, or open the QR image picker on the display.
 */
package com.garlalio.internal;

import android.content.Context;
import android.view.View;

import com.garlalio.youtube.LauncherMirrorService;
import com.garlalio.youtube.LauncherSetupActivity;
import com.garlalio.youtube.QrImagePickerActivity;

public final class ClickActionListener implements View.OnClickListener {
    public final int action;
    public final Context context;

    public ClickActionListener(Context context, int i) {
        this.action = i;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                FocusHelper.launchApp(this.context);
                return;
            case 1:
                this.context.startActivity(LauncherSetupActivity.createIntent(this.context).putExtra("duo_quick_start", true));
                return;
            case 2:
                LauncherMirrorService.stopMirrorService(this.context);
                return;
            case 3:
                this.context.startActivity(LauncherSetupActivity.createIntent(this.context));
                return;
            case 4:
                SetupHelper.launchMapsGuidance(this.context, null);
                return;
            // Any code outside 0 to 4, negatives included, opens the QR image picker.
            default:
                QrImagePickerActivity.startOnDisplay(this.context);
                return;
        }
    }
}
