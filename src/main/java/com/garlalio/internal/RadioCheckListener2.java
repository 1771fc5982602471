/*
 * Settings radio group listener whose mode picks which preference a checked button writes: 0
 * writes the media entry target, 1 the app language, and any other mode the speed bubble source.
 * Each branch maps the checked id to a fixed string key before saving through CarViewPrefs.
 */
package com.garlalio.internal;

import android.widget.RadioGroup;

import com.garlalio.youtube.SettingsActivity;
import com.nghien.carviewapp.duodirect.auto.R;

public final class RadioCheckListener2 implements RadioGroup.OnCheckedChangeListener {
    public final int mode;
    public final SettingsActivity activity;

    public RadioCheckListener2(SettingsActivity settingsActivity, int i) {
        this.mode = i;
        this.activity = settingsActivity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup rg, int id) {
        String newLanguage;
        switch (this.mode) {
            case 0:
                // An id outside the three media entry buttons saves nothing.
                if (id == R.id.media_entry_recent) {
                    CarViewPrefs.saveMediaEntryTarget(this.activity, "recent");
                    return;
                } else if (id == R.id.media_entry_carview) {
                    CarViewPrefs.saveMediaEntryTarget(this.activity, "carview");
                    return;
                } else {
                    if (id == R.id.media_entry_fullscreen) {
                        CarViewPrefs.saveMediaEntryTarget(this.activity, "fullscreen");
                        return;
                    }
                    return;
                }
            case 1:
                String[] languageKeys = SettingsActivity.mediaActionKeys;
                if (id == R.id.language_en) {
                    newLanguage = "en";
                } else {
                    if (id == R.id.language_th) {
                        newLanguage = "th";
                    } else if (id == R.id.language_ro) {
                        newLanguage = "ro";
                    } else {
                        newLanguage = "vi";
                    }
                }
                // Choosing the language that is already stored does nothing.
                if (!newLanguage.equals(CarViewPrefs.getAppLanguage(this.activity))) {
                    // If saving fails, the group is re-checked to the stored language so it does
                    // not show an unsaved choice.
                    if (!CarViewPrefs.saveAppLanguage(this.activity, newLanguage)) {
                        SettingsActivity.checkLanguage(rg, CarViewPrefs.getAppLanguage(this.activity));
                        return;
                    }
                    // After a successful save, the media service is bound and a DispatchRunnable6
                    // is posted to the group, so it runs after this callback returns.
                    MediaServiceConnection.bind(this.activity, new ObjectChecks(22));
                    rg.post(new DispatchRunnable6(this.activity, 0));
                    return;
                }
                return;
            default:
                String[] sourceKeys = SettingsActivity.mediaActionKeys;
                // vietmap is the default for any id other than the waze and wyn buttons.
                String newSource = "vietmap";
                if (id == R.id.speed_source_waze) {
                    newSource = "waze";
                } else if (id == R.id.speed_source_wyn) {
                    newSource = "wyn";
                }
                CarViewPrefs.saveSpeedBubbleSource(this.activity, newSource);
                return;
        }
    }
}
