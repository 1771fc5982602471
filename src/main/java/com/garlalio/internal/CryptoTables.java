/*
 * Builds the MP3 greeting dialog for an occasion around a GreetingMp3Panel, which holds the
 * dialog's views, the selected clip, the player and the preference listener. requestGreetingSetup
 * fills a card with status views, action buttons and one row per clip, then wraps it in a
 * scrolling dialog and shows it. showCatalog opens a second dialog that a background task fills,
 * and pick starts the picker activity for importing or contributing a clip.
 */
package com.garlalio.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.garlalio.youtube.CarGreetingMp3PickerActivity;
import com.nghien.carviewapp.duodirect.auto.R;

/**
 * The MP3 greeting dialog of one occasion (the phone settings open it while the occasion is not in
 * spoken-text mode): the chosen clip with its preview, the built-in and imported clips, the web
 * catalog, importing or sharing an MP3. OK downloads the chosen clip if needed and saves it.
 */
public final class CryptoTables {
    private CryptoTables() {
    }

    public static void requestGreetingSetup(Activity activity, Occasion occasion) {
        GreetingMp3Panel panel = new GreetingMp3Panel(activity, occasion);
        LinearLayout layout = Preconditions.createCard(activity);
        // The title, info and status text views are kept on the panel so that refresh and the
        // listeners can update them later.
        panel.selectedTitleView = panel.addTextView(layout, 0, 17, -919041);
        panel.selectedInfoView = panel.addTextView(layout, 0, 12, -4731174);
        panel.statusView = panel.addTextView(layout, R.string.car_greeting_ready, 12, -7999525);
        panel.enabledSwitch = new Switch(activity);
        panel.enabledSwitch.setText(R.string.car_greeting_title);
        panel.enabledSwitch.setChecked(GreetingController.isEnabled(activity));
        // Only the arrival greeting has an on/off switch (saveSelection stores it for arrival only).
        if (occasion == Occasion.ARRIVAL) {
            layout.addView(panel.enabledSwitch);
        }
        panel.selectedActionButton = panel.addButton(layout, R.string.car_greeting_preview, -1);
        // Preview does nothing until a clip is selected; it then plays that clip through a
        // TrackClickListener of kind 0.
        panel.selectedActionButton.setOnClickListener(v -> {
            if (panel.selectedClip != null) {
                new TrackClickListener(panel, panel.selectedClip, 0).onClick(v);
            }
        });
        panel.primaryActionButton = panel.addButton(layout, R.string.greeting_mp3_web_sources, -1);
        panel.primaryActionButton.setOnClickListener(v -> showCatalog(activity, panel));
        panel.secondaryActionButton = panel.addButton(layout, R.string.greeting_mp3_import, -1);
        panel.secondaryActionButton.setOnClickListener(v -> pick(activity, occasion, false));
        panel.extraActionButton = panel.addButton(layout, R.string.greeting_mp3_contribute, -1);
        panel.extraActionButton.setOnClickListener(v -> pick(activity, occasion, true));
        // The built-in clip comes first when the occasion has one, followed by every imported clip
        // in the store's order.
        GreetingEntry builtin = GreetingMp3Store.builtinEntry(activity, occasion);
        if (builtin != null) {
            panel.addTrackRow(layout, builtin);
        }
        for (GreetingEntry clip : GreetingMp3Store.importedEntries(activity, occasion)) {
            panel.addTrackRow(layout, clip);
        }
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(layout);
        panel.dialog = Preconditions.createDialogBuilder(activity)
                .setTitle(occasion.titleResId)
                .setView(scroll)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        // The dismiss, player-state and preference listeners are all attached before show, so the
        // panel is fully wired while the dialog is visible.
        panel.dialog.setOnDismissListener(new DialogDismissListener(panel, 0));
        panel.audioPlayer.stateListener = new GreetingActionConsumer(panel, 3);
        panel.prefs.registerOnSharedPreferenceChangeListener(panel.prefsListener);
        // The OK listener is replaced only after show, because AlertDialog creates its buttons
        // then; replacing it stops the default OK handler from closing the dialog.
        panel.dialog.show();
        Preconditions.styleDialog(panel.dialog);
        // OK stays open until the chosen clip is on the phone; GreetingActionConsumer 1 saves and closes.
        panel.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // With no clip selected, OK does nothing and the dialog stays open.
            if (panel.selectedClip != null) {
                panel.playTrack(panel.selectedClip, new GreetingActionConsumer(panel, 1));
            }
        });
        // Refresh runs last, once every view and row it may update exists.
        panel.refresh();
    }

    /** The web catalog for the app language, listed in a second dialog as it arrives. */
    public static void showCatalog(Context context, GreetingMp3Panel panel) {
        LinearLayout list = Preconditions.createCard(context);
        panel.dialogStatusView = panel.addTextView(list, R.string.greeting_mp3_loading, 12, -7999525);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        AlertDialog catalog = Preconditions.createDialogBuilder(context)
                .setTitle(R.string.greeting_mp3_web_sources)
                .setView(scroll)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        catalog.setOnDismissListener(new DialogDismissListener(panel, 1));
        // The catalog dialog is kept on the panel as secondaryDialog, and its dismiss listener
        // (kind 1) is separate from the main dialog's (kind 0).
        panel.secondaryDialog = catalog;
        catalog.show();
        // The catalog is fetched on GreetingMp3Store's executor for the app language, using the
        // application context; the DialogResultConsumer receives the catalog dialog, its status
        // view and the list to fill.
        GreetingMp3Store.executor.execute(new DispatchTask3(context.getApplicationContext(), CarViewPrefs.getAppLanguage(context),
                panel.catalog, new DialogResultConsumer(panel, catalog, panel.dialogStatusView, list)));
    }

    public static void pick(Activity activity, Occasion occasion, boolean contribute) {
        // contribute is false for the import button and true for the contribute button, and the
        // picker receives it together with the occasion key.
        activity.startActivity(new Intent(activity, CarGreetingMp3PickerActivity.class)
                .putExtra(CarGreetingMp3PickerActivity.EXTRA_OCCASION, occasion.key)
                .putExtra("contribute", contribute));
    }
}
