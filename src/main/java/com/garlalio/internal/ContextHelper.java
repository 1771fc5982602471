/*
 * Builds the dialog's views in code and ties every button to one GreetingAudioPlayer and one
 * GreetingTts made per call. The player's state listener, the dismiss callback and the save
 * listener share two one-element flag arrays, and the dismiss callback receives the player and
 * speech engine. The save listener is attached only after the dialog is shown.
 */
package com.garlalio.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.nghien.carviewapp.duodirect.auto.R;

/**
 * The spoken greeting dialog of one occasion (the phone settings open it in spoken-text mode): the
 * sentence with the driver's name and plate, a spoken preview, the music under it, and a way over
 * to MP3 clips. Saving synthesizes the sentence first (GreetingSaveClickListener).
 */
public final class ContextHelper {
    private ContextHelper() {
    }

    public static void showGreetingSettings(Activity activity, Occasion occasion) {
        GreetingAudioPlayer player = new GreetingAudioPlayer(activity);
        GreetingTts tts = new GreetingTts(activity);
        LinearLayout layout = Preconditions.createCard(activity);
        EditText message = new EditText(activity);
        message.setHint(R.string.car_greeting_default);
        message.setText(CarViewPrefs.getCarviewPreferences(activity).getString(occasion.prefKey, ""));
        layout.addView(message);
        Switch enabled = new Switch(activity);
        enabled.setText(R.string.car_greeting_title);
        enabled.setChecked(GreetingController.isEnabled(activity));
        // The enabled switch is only shown for arrival, yet the save listener receives it for
        // every occasion, already set to the current enabled setting.
        if (occasion == Occasion.ARRIVAL) {
            layout.addView(enabled);
        }
        TextView status = new TextView(activity);
        status.setText(R.string.car_greeting_ready);
        layout.addView(status);
        Button play = addButton(layout, R.string.car_greeting_preview);
        Button stop = addButton(layout, R.string.car_greeting_stop);
        Button music = addButton(layout, R.string.car_greeting_music_title);
        Button personalize = addButton(layout, R.string.greeting_text_personalize);
        Button clips = addButton(layout, R.string.greeting_mp3_use_clip);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(layout);
        AlertDialog dialog = Preconditions.createDialogBuilder(activity)
                .setTitle(occasion.titleResId)
                .setView(scroll)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        // One-element arrays let the listeners made below share and change the same flags;
        // disposed also goes to the save listener.
        boolean[] disposed = {false};
        boolean[] running = {false};
        player.stateListener = new PreviewStateConsumer(disposed, running, play, status, player);
        dialog.setOnDismissListener(new DismissCallback(disposed, player, tts));
        play.setOnClickListener(v -> {
            // While a preview is running the preview button acts as stop; running is shared with
            // the player's state listener.
            if (running[0]) {
                player.stopPlayback();
                return;
            }
            String text = GreetingController.sanitize(message.getText().toString());
            // Text that is empty after sanitizing previews the built default greeting instead.
            player.startPlayback(text.isEmpty() ? GreetingController.buildGreeting(activity) : text,
                    CarViewPrefs.getLocaleTag(activity), true, null, R.raw.car_greeting_welcome, true, new CleanupRunnable(0));
        });
        stop.setOnClickListener(v -> player.stopPlayback());
        music.setOnClickListener(new DispatchClickListener(0, player, activity));
        personalize.setOnClickListener(new DialogClickListener(activity, message, 0));
        clips.setOnClickListener(v -> {
            // The dialog is dismissed before the clip setup for the same occasion opens.
            dialog.dismiss();
            CryptoTables.requestGreetingSetup(activity, occasion);
        });
        dialog.show();
        Preconditions.styleDialog(dialog);
        // Set after show because the button only exists then; replacing the builder's null
        // listener keeps a tap from dismissing the dialog by itself, and the save listener gets
        // the dialog and its controls instead.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new GreetingSaveClickListener(new boolean[1], player,
                message, activity, occasion, enabled, dialog, status, play, stop, music, personalize, clips, tts, disposed));
    }

    /**
     * Creates, styles and appends a labelled button, returning it so the caller can attach its
     * action.
     */
    public static Button addButton(LinearLayout layout, int label) {
        Button button = new Button(layout.getContext());
        button.setText(label);
        Preconditions.styleButton(button);
        layout.addView(button);
        return button;
    }
}
