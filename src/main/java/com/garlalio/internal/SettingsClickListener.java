/*
 * Handles clicks on the direct connection settings screen, with the variant passed to the
 * constructor choosing the action: 0 forwards to the activity's action handler, 1 opens a document
 * picker for an identity file, 2 resets the stored identity, and any other value shows the
 * connection history in a dialog. One class serves several buttons, so each view needs its own
 * instance with its own variant.
 */
package com.garlalio.internal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garlalio.youtube.DirectConnectionSettingsActivity;
import com.garlalio.youtube.DirectProjectionService;
import com.nghien.carviewapp.duodirect.auto.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class SettingsClickListener implements View.OnClickListener {
    public final int variant;
    public final DirectConnectionSettingsActivity activity;

    public SettingsClickListener(DirectConnectionSettingsActivity directConnectionSettingsActivity, int i) {
        this.variant = i;
        this.activity = directConnectionSettingsActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.variant) {
            case 0: {
                int marker = DirectConnectionSettingsActivity.initMarker;
                this.activity.onActionClicked();
                return;
            }
            case 1: {
                int marker = DirectConnectionSettingsActivity.initMarker;
                // Let the user pick a PKCS#12 identity file, starting in the Download folder
                this.activity.startActivityForResult(new Intent("android.intent.action.OPEN_DOCUMENT")
                        .addCategory("android.intent.category.OPENABLE").setType("*/*")
                        .putExtra("android.provider.extra.INITIAL_URI",
                                DocumentsContract.buildDocumentUri("com.android.externalstorage.documents",
                                        "primary:Download"))
                        .putExtra("android.intent.extra.MIME_TYPES",
                                new String[]{"application/x-pkcs12", "application/pkcs12", "application/octet-stream"}), 1);
                return;
            }
            case 2: {
                DirectConnectionSettingsActivity settings = this.activity;
                // While the activity reports it is busy, the reset is ignored entirely and the
                // screen is not refreshed.
                if (!settings.busy) {
                    // Reset to the default identity
                    synchronized (DirectPrefs.class) {
                        SharedPreferences.Editor editor = settings.getSharedPreferences("duo_direct", Context.MODE_PRIVATE).edit()
                                .remove("identity_alias").putBoolean("identity_manual_default", true)
                                .remove("compatible_identity_alias").remove("compatible_identity_expiry");
                        // The state is forced to DISCONNECTED only when the projection service is
                        // not running, so an active session keeps its stored state.
                        if (!DirectProjectionService.running) {
                            editor.putString("state", "DISCONNECTED");
                        }
                        // apply writes to memory at once and to disk in the background, so
                        // refreshState below already sees the new values.
                        editor.apply();
                    }
                    settings.refreshState();
                }
                return;
            }
            default: {
                DirectConnectionSettingsActivity context = this.activity;
                int marker = DirectConnectionSettingsActivity.initMarker;
                String history = SentinelHolder.getJournalLines(context);
                StringBuilder builder = new StringBuilder();
                DateFormat format = new SimpleDateFormat("dd/MM HH:mm:ss", Locale.ROOT);
                // Each line is "<epoch millis> <text>"
                for (String line : history.split("\n")) {
                    // A line with no space gives -1 and one starting with a space gives 0; both,
                    // and blank lines, are skipped.
                    int space = line.indexOf(32);
                    if (space > 0) {
                        try {
                            // If the prefix is not a number, parseLong throws before anything is
                            // appended, so a bad line is dropped whole. For example,
                            // "1700000000000 Connected" becomes a day/month time stamp, a space,
                            // then "Connected".
                            builder.append(format.format(new Date(Long.parseLong(line.substring(0, space)))));
                            builder.append(' ');
                            space++;
                            builder.append(line.substring(space));
                            builder.append('\n');
                        } catch (NumberFormatException e) {
                        }
                    }
                }
                // If no line survived parsing, the dialog shows the string resource for an empty
                // history instead of a blank view.
                String text = builder.length() == 0 ? context.getString(R.string.direct_duo_history_empty)
                        : builder.toString();
                TextView textView = new TextView(context);
                textView.setText(text);
                textView.setTextIsSelectable(true);
                // Converts 16 density-independent pixels to pixels; at density 2.0 the padding is
                // 32 pixels on each side.
                int padding = Math.round(context.getResources().getDisplayMetrics().density * 16.0F);
                textView.setPadding(padding, padding, padding, padding);
                ScrollView scrollView = new ScrollView(context);
                scrollView.addView(textView);
                new AlertDialog.Builder(context).setTitle(R.string.direct_duo_connection_history).setView(scrollView)
                        .setPositiveButton(android.R.string.ok, null).show();
                return;
            }
        }
    }
}
