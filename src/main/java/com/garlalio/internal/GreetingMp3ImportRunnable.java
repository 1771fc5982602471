/*
 * A Runnable with three jobs, chosen by the mode each constructor sets, that reuses the same six
 * fields with different types. Mode 0 reads the picked URI's display name, imports the audio
 * through GreetingMp3Store and posts a mode 1 instance to the activity's UI thread with the
 * success flag and entry. Mode 1 either shows a contribution dialog or shows a toast with the
 * outcome and finishes the activity. Mode 2 runs a BluetoothAddressProbe command, compares the
 * resulting state with the requested flag and posts the result to a Consumer on the main looper.
 */
package com.garlalio.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlalio.youtube.CarGreetingMp3PickerActivity;
import com.garlalio.youtube.DirectDuoActivity;
import com.nghien.carviewapp.duodirect.auto.R;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

public final class GreetingMp3ImportRunnable implements Runnable {
    /**
     * run() casts target, data and listener back by mode: the activity or probe; the Uri, entry or
     * executor; and the Occasion or Consumer.
     */
    public final Object target;
    public final int mode;
    public final Context context;
    public final Object data;
    public final Object listener;
    /**
     * Mode 0: release the URI's persisted read grant afterwards; mode 1: whether the import
     * succeeded; mode 2: the requested enabled state.
     */
    public final boolean contribute;

    public GreetingMp3ImportRunnable(
            final CarGreetingMp3PickerActivity activity,
            final Context context,
            final Uri uri,
            final Occasion occasion,
            final boolean contribute) {
        this.mode = 0;
        this.target = activity;
        this.context = context;
        this.data = uri;
        this.listener = occasion;
        this.contribute = contribute;
    }

    public GreetingMp3ImportRunnable(
            final CarGreetingMp3PickerActivity activity,
            final boolean success,
            final GreetingEntry entry,
            final Context context,
            final Occasion occasion) {
        this.mode = 1;
        this.target = activity;
        this.contribute = success;
        this.data = entry;
        this.context = context;
        this.listener = occasion;
    }

    public GreetingMp3ImportRunnable(
            final BluetoothAddressProbe bluetoothAddressProbe,
            final boolean enabled,
            final DirectDuoActivity activity,
            final ExecutorService executor,
            final Consumer consumer) {
        this.mode = 2;
        this.target = bluetoothAddressProbe;
        this.contribute = enabled;
        this.context = activity;
        this.data = executor;
        this.listener = consumer;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // Import the picked file off the UI thread, then report the result on it
                final CarGreetingMp3PickerActivity activity = (CarGreetingMp3PickerActivity) target;
                final Context context = this.context;
                final Uri uri = (Uri) this.data;
                final Occasion occasion = (Occasion) this.listener;
                // Stays empty when the provider returns no cursor or no rows.
                String displayName = "";
                GreetingEntry importAudio2 = null;
                boolean importAudio;
                try {
                    try (Cursor query = context.getContentResolver().query(uri, new String[]{"_display_name"}, null, null, null)) {
                        if (query != null && query.moveToFirst()) {
                            displayName = query.getString(0);
                        }
                    }
                    // The contribution flow and the normal import pass the two trailing flags
                    // swapped.
                    if (activity.getIntent().getBooleanExtra("contribute", false)) {
                        importAudio2 = GreetingMp3Store.importAudio(context, context.getContentResolver().openInputStream(uri), displayName, occasion, false, true);
                    } else {
                        importAudio2 = GreetingMp3Store.importAudio(context, context.getContentResolver().openInputStream(uri), displayName, occasion, true, false);
                    }
                    importAudio = true;
                } catch (Exception ex) {
                    importAudio = false;
                } finally {
                    // Runs in finally so the read grant (flag 1, FLAG_GRANT_READ_URI_PERMISSION)
                    // is released whether the import worked or not; failures to release are
                    // ignored.
                    if (contribute) {
                        try {
                            context.getContentResolver().releasePersistableUriPermission(uri, 1);
                        } catch (RuntimeException ex2) {
                        }
                    }
                }
                activity.runOnUiThread(new GreetingMp3ImportRunnable(activity, importAudio, importAudio2, context, occasion));
                return;
            }
            case 1: {
                final Activity activity2 = (CarGreetingMp3PickerActivity) target;
                // Does nothing if the activity was destroyed while the import ran.
                if (!activity2.isDestroyed()) {
                    // The dialog appears only after a successful import in the contribution flow,
                    // the only case where data holds an entry.
                    if (contribute && activity2.getIntent().getBooleanExtra("contribute", false)) {
                        final GreetingEntry greetingEntry = (GreetingEntry) data;
                        final String title = greetingEntry.title;
                        final File fileFor = GreetingMp3Store.fileFor(context, greetingEntry);
                        final ViewGroup styledLayout = Preconditions.createCard(activity2);
                        final TextView textView = new TextView(activity2);
                        textView.setText(R.string.greeting_mp3_contribution_help);
                        textView.setTextColor(-4731174);
                        styledLayout.addView(textView);
                        final EditText editText = new EditText(activity2);
                        editText.setHint(R.string.car_greeting_contribute_name);
                        editText.setTextColor(-919041);
                        editText.setHintTextColor(-7562329);
                        editText.setSingleLine(true);
                        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(80) });
                        styledLayout.addView(editText);
                        editText.setText(title);
                        final TextView textView2 = new TextView(activity2);
                        // Size in whole KB, at least 1: 500 bytes shows 1 KB and 2560 bytes shows
                        // 2 KB.
                        textView2.setText("MP3 \u00b7 " + Math.max(1L, fileFor.length() / 1024L) + " KB");
                        textView2.setTextColor(-7999525);
                        styledLayout.addView(textView2);
                        final CheckBox checkBox = new CheckBox(activity2);
                        checkBox.setText(R.string.greeting_mp3_consent);
                        checkBox.setTextColor(-4731174);
                        styledLayout.addView(checkBox);
                        final TextView textView3 = new TextView(activity2);
                        textView3.setTextColor(-7999525);
                        styledLayout.addView(textView3);
                        final ScrollView scrollView = new ScrollView(activity2);
                        scrollView.addView(styledLayout);
                        final AlertDialog create = Preconditions.createDialogBuilder(activity2)
                            .setTitle(R.string.greeting_mp3_contribute)
                            .setView(scrollView)
                            .setNegativeButton(android.R.string.cancel, null)
                            .setPositiveButton(R.string.car_greeting_contribute_send, null)
                            .create();
                        create.show();
                        Preconditions.styleDialog(create);
                        // getButton(-1) is the positive button, reachable once the dialog is
                        // shown; replacing its listener stops a click from closing the dialog by
                        // itself and leaves any dismissal to GreetingContributeListener.
                        create.getButton(-1).setOnClickListener(new GreetingContributeListener(checkBox, editText, textView3, create, activity2, fileFor, (Occasion) this.listener));
                        create.setOnDismissListener(new ActivityDismissListener(activity2, 0));
                    } else {
                        // Success shows the imported message; failure shows the contribution
                        // message in the contribution flow and the general one otherwise.
                        Toast.makeText(this.context, this.contribute ? R.string.greeting_mp3_imported : (activity2.getIntent().getBooleanExtra("contribute", false) ? R.string.greeting_mp3_contribution_import_failed : R.string.greeting_mp3_import_failed), Toast.LENGTH_LONG).show();
                        activity2.finish();
                    }
                }
                return;
            }
            default: {
                final BluetoothAddressProbe bluetoothAddressProbe = (BluetoothAddressProbe) target;
                final DirectDuoActivity directDuoActivity = (DirectDuoActivity) this.context;
                final ExecutorService executorService = (ExecutorService) this.data;
                final Consumer consumer = (Consumer) this.listener;
                boolean b4 = false;
                try {
                    // Process uid divided by the per-user range gives the Android user id
                    bluetoothAddressProbe.execute(BookmarkStore.forUser(android.os.Process.myUid() / 100000, this.contribute), 8);
                    // b4 is true only when the probe call did not throw and the state check equals
                    // the requested flag.
                    if ((KeyUtils.getGearheadState(directDuoActivity) == 1) == this.contribute) {
                        b4 = true;
                    }
                }
                catch (Exception ex3) {}
                finally {
                    // Runs whether or not the probe threw, so the probe is always closed and the
                    // executor gets no new tasks.
                    bluetoothAddressProbe.close();
                    executorService.shutdown();
                }
                // The Consumer gets the result on the main thread.
                new Handler(Looper.getMainLooper()).post(new DispatchRunnable5(consumer, b4, 1));
                return;
            }
        }
    }
}
