/*
 * Opens a single-choice settings dialog when a button is clicked, and kind selects which setting.
 * Kind 0 offers three video fit modes with the saved mode checked. Any other kind offers eight
 * video quality heights with the saved quality checked, or the first row when nothing matches. A
 * PickerClickListener2 built from the activity, preferences and button handles a choice. Cancel
 * only closes the dialog.
 */
package com.garlalio.internal;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;

import com.garlalio.youtube.SettingsActivity;
import com.nghien.carviewapp.duodirect.auto.R;

public final class SettingsChoiceClickListener implements View.OnClickListener {
    public final int kind;
    public final SettingsActivity activity;
    public final SharedPreferences prefs;
    public final Button button;

    public SettingsChoiceClickListener(SettingsActivity act, SharedPreferences pref, Button b, int t) {
        this.kind = t;
        this.activity = act;
        this.prefs = pref;
        this.button = b;

    }


    @Override
    public final void onClick(View paramView) {
        switch (this.kind) {
            case 0: {
                CharSequence[] items = new CharSequence[3];
                // SettingsActivity.videoFitLabels needs at least three entries. The saved fit mode
                // is used directly as the checked row, so it has to be 0 to 2.
                for (int u = 0; u < 3; ++u)
                    items[u] = activity.getString(SettingsActivity.videoFitLabels[u]);

                (new AlertDialog.Builder(this.activity)).setTitle(R.string.video_fit_mode)
                        .setSingleChoiceItems(items, CarViewPrefs.getYoutubeVideoFitMode(this.activity),
                                new PickerClickListener2(this.activity, this.prefs, this.button))
                        .setNegativeButton(android.R.string.cancel, null).show();
                return;
            }
            default: {
                // Only the first eight entries of QUALITY_HEIGHTS are shown, so the array needs at
                // least eight.
                String[] qualities = KeyUtils.QUALITY_HEIGHTS;
                CharSequence[] items = new CharSequence[8];
                for (int index = 0; index < 8; ++index)
                    items[index] = activity.formatQuality(qualities[index]);

                AlertDialog.Builder builder = (new AlertDialog.Builder(activity)).setTitle(R.string.video_resolution);
                String s = CarViewPrefs.getYoutubeVideoQuality(activity);
                // The checked row defaults to 0 when the saved quality matches none of the eight;
                // e.g. a saved value equal to qualities[3] checks row 3.
                int i = 0;
                for (int j = 0; j < 8; ++j) {
                    if (qualities[j].equals(s)) {
                        i = j;
                        break;
                    }
                }
                // Unlike the fit picker, this picker is also given the qualities array.
                builder.setSingleChoiceItems(items, i, new PickerClickListener2(activity, qualities, prefs, button))
                        .setNegativeButton(android.R.string.cancel, null).show();
                return;
            }
        }
    }
}
