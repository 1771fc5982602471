package com.garlalio.internal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.garlalio.youtube.LauncherAdvancedSetupActivity;
import com.nghien.carviewapp.duodirect.auto.R;

/**
 * Runs one navigation action for a WidgetSetupHelper owner, chosen by the action code. Code 0
 * opens LauncherAdvancedSetupActivity with ConnectionOnly set, and code 1 launches an external app
 * or falls back to its store listing. Any other code starts the owner's phoneState and then
 * refreshes the UI. A failed launch shows a long toast instead of throwing.
 */
public final class NavigationActionRunnable implements Runnable {
        public final int action;
        public final WidgetSetupHelper owner;

        public NavigationActionRunnable(WidgetSetupHelper owner, int action) {
            this.action = action;
            this.owner = owner;
        }

        @Override public void run() {
            switch (action) {
                case 0: // openNativeVietmap
                    Activity a = owner.activity;
                    // ActivityNotFoundException is a RuntimeException, so a missing or unstartable
                    // activity leads to the toast.
                    try {
                        a.startActivity(new Intent(a, LauncherAdvancedSetupActivity.class)
                                .putExtra("ConnectionOnly", true));
                    } catch (RuntimeException ignored) {
                        Toast.makeText(a, R.string.vietmap_native_connection_failed, Toast.LENGTH_LONG).show();
                    }
                    break;
                case 1: // openVietmapAuto
                    Activity b = owner.activity;
                    Intent launchIntent = b.getPackageManager().getLaunchIntentForPackage("vn.vietmap.live");
                    // getLaunchIntentForPackage returns null when the package has no launchable
                    // activity, so the market details URI is used instead.
                    Intent intent = launchIntent != null
                            ? launchIntent
                            : new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=vn.vietmap.live"));
                    try {
                        b.startActivity(intent);
                    } catch (RuntimeException ignored) {
                        // If no activity handles the market scheme, a second attempt opens the web
                        // store page. The toast is shown only when both attempts fail.
                        try {
                            b.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=vn.vietmap.live")));
                        } catch (RuntimeException e2) {
                            Toast.makeText(b, R.string.vietmap_native_open_failed, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                default:
                    owner.phoneState.start();
                    owner.refreshUi();
                    break;
            }
        }
    }
