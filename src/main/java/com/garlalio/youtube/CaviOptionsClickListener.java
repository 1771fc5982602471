/*
 * Builds the Cavi options dialog in code on each click, fills every control from the carview
 * preferences and saves them all together only when OK is pressed. The wake sensitivity appears
 * three ways that must agree: an index into SENSITIVITIES for the choice list, a slider position,
 * and a label on a button. The index and the slider position live in one-element arrays shared by
 * the slider listener, the choice-list listener and the OK handler, so a change made through
 * either control is what OK saves.
 */
package com.garlalio.youtube;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.garlalio.internal.CarViewPrefs;
import com.garlalio.internal.DialogClickListener;
import com.garlalio.internal.DifficultyBinder;
import com.garlalio.internal.Preconditions;
import com.garlalio.internal.WakeSensitivityListener;
import com.nghien.carviewapp.duodirect.auto.R;

/**
 * The Cavi options dialog of the phone settings: wake word and its sensitivity, quick replies,
 * video priority and the AI model. The sensitivity is kept as the wake mode that WakeRegistry
 * reads (3 low, 0 normal, 1 high, 2 highest); the slider and the list show the same value.
 */
public final class CaviOptionsClickListener implements View.OnClickListener {
    /**
     * Index order is the display order of the labels, low to highest; the value at an index is the
     * wake mode stored in the preference.
     */
    public static final int[] SENSITIVITIES = {3, 0, 1, 2};
    public final SettingsActivity activity;

    public CaviOptionsClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Context context = activity;
        SharedPreferences prefs = CarViewPrefs.getCarviewPreferences(context);
        LinearLayout layout = Preconditions.createCard(context);
        Switch wake = addSwitch(layout, R.string.cavi_wake_title, prefs.getBoolean("cavi_wake_enabled", false));
        String[] labels = {context.getString(R.string.cavi_wake_sensitivity_low), context.getString(R.string.cavi_wake_sensitivity_normal),
                context.getString(R.string.cavi_wake_sensitivity_high), context.getString(R.string.cavi_wake_sensitivity_highest)};
        int mode = prefs.getInt("cavi_wake_sensitivity", 0);
        // Held in arrays so the listener objects and lambdas created below can change them after
        // onClick returns.
        int[] selected = {0};
        // Finds the label index of the stored mode; for example, stored mode 1 gives index 2, the
        // high label.
        for (int i = 0; i < SENSITIVITIES.length; i++) {
            if (SENSITIVITIES[i] == mode) {
                selected[0] = i;
            }
        }
        // Slider positions per mode: 3 gives 0, 0 gives 33, 1 gives 67 and 2 gives 100.
        int[] progress = {mode == 3 ? 0 : mode == 1 ? 67 : mode == 2 ? 100 : 33};
        TextView difficulty = new TextView(context);
        layout.addView(difficulty);
        SeekBar slider = new SeekBar(context);
        slider.setMax(100);
        layout.addView(slider);
        Button sensitivity = new Button(context);
        Preconditions.styleButton(sensitivity);
        layout.addView(sensitivity);
        // The listener is attached before setProgress, so that call can reach it. The two texts
        // below are still set directly, because setProgress(0) on a new slider changes nothing and
        // so reports nothing.
        slider.setOnSeekBarChangeListener(new DifficultyBinder(progress, difficulty, context, SENSITIVITIES, selected, sensitivity, labels));
        slider.setProgress(progress[0]);
        difficulty.setText(context.getString(R.string.cavi_wake_difficulty_value, progress[0]));
        sensitivity.setText(context.getString(R.string.cavi_wake_sensitivity_value, labels[selected[0]]));
        // The choice list opens on the current index each time, since selected[0] is read when the
        // button is tapped.
        sensitivity.setOnClickListener(v -> Preconditions.createDialogBuilder(context)
                .setSingleChoiceItems(labels, selected[0], new WakeSensitivityListener(selected, slider, SENSITIVITIES, sensitivity, context, labels))
                .show());
        Switch quick = addSwitch(layout, R.string.cavi_quick_title, prefs.getBoolean("cavi_quick_response", true));
        Switch youtube = addSwitch(layout, R.string.cavi_youtube_priority, prefs.getBoolean("cavi_prefer_youtube", false));
        Switch ai = addSwitch(layout, R.string.cavi_ai_title, prefs.getBoolean("cavi_ai_enabled", false));
        EditText model = new EditText(context);
        model.setText(prefs.getString("cavi_ai_model", "gpt-4.1-mini"));
        // Not focusable, so a tap goes to the click listener instead of opening the keyboard to
        // edit in place.
        model.setFocusable(false);
        model.setOnClickListener(new DialogClickListener(context, model, 1));
        layout.addView(model);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(layout);
        // Cancel has no listener and writes nothing. OK saves the six values in one apply(),
        // storing the sensitivity as the mode at the chosen index and the model name trimmed.
        AlertDialog dialog = Preconditions.createDialogBuilder(context)
                .setTitle(R.string.assistant_title)
                .setView(scroll)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (d, which) -> prefs.edit()
                        .putBoolean("cavi_wake_enabled", wake.isChecked())
                        .putInt("cavi_wake_sensitivity", SENSITIVITIES[selected[0]])
                        .putBoolean("cavi_quick_response", quick.isChecked())
                        .putBoolean("cavi_prefer_youtube", youtube.isChecked())
                        .putBoolean("cavi_ai_enabled", ai.isChecked())
                        .putString("cavi_ai_model", model.getText().toString().trim())
                        .apply())
                .create();
        dialog.show();
        // Styled after show(), once the dialog's views exist.
        Preconditions.styleDialog(dialog);
    }

    /**
     * Each call adds to the end of the card, so the call order sets where each switch sits among
     * the other controls.
     */
    public final Switch addSwitch(LinearLayout layout, int label, boolean checked) {
        Switch view = new Switch(activity);
        view.setText(label);
        view.setChecked(checked);
        layout.addView(view);
        return view;
    }
}
