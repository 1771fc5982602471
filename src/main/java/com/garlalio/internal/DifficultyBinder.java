/*
 * Seek-bar listener that copies the chosen wake difficulty into a shared one-element array and a
 * label. It then maps the progress to a level and shows the matching sensitivity label on a
 * button. The caller passes in the arrays, so it can read the latest progress and index
 * afterwards.
 */
package com.garlalio.internal;

import android.content.Context;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nghien.carviewapp.duodirect.auto.R;

import java.util.regex.Pattern;

public final class DifficultyBinder implements SeekBar.OnSeekBarChangeListener {
    public final int[] progressOut;
    public final TextView difficultyLabel;
    public final Context context;
    public final int[] levelBounds;
    public final int[] selectedIndex;
    public final Button sensitivityButton;
    public final String[] sensitivityLabels;

    public DifficultyBinder(int[] progressOut, TextView difficultyLabel, Context context, int[] levelBounds, int[] selectedIndex, Button sensitivityButton, String[] sensitivityLabels) {
        this.progressOut = progressOut;
        this.difficultyLabel = difficultyLabel;
        this.context = context;
        this.levelBounds = levelBounds;
        this.selectedIndex = selectedIndex;
        this.sensitivityButton = sensitivityButton;
        this.sensitivityLabels = sensitivityLabels;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        progressOut[0] = progress;
        difficultyLabel.setText(context.getString(R.string.cavi_wake_difficulty_value, progress));

        Pattern pattern = WakeRegistry.pattern;
        // Progress 0 maps to level 3, 1–66 to level 0, 67–99 to level 1, and 100 or more to level
        // 2. For example, progress 80 gives level 1.
        int level = progress == 0 ? 3 : (progress < 67 ? 0 : (progress < 100 ? 1 : 2));
        int i = 0;
        // The last entry matching the level wins.
        while (i < 4) {
            if (levelBounds[i] == level) {
                selectedIndex[0] = i;
            }
            i++;
        }
        sensitivityButton.setText(context.getString(R.string.cavi_wake_sensitivity_value, sensitivityLabels[selectedIndex[0]]));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
