/*
 * Handles a pick in the wake sensitivity dialog. The chosen index goes into element 0 of an array
 * shared with the caller, so the choice is visible outside this listener. The chosen option then
 * sets the seek bar position, the value button shows the matching label, and the dialog closes.
 * which indexes both sensitivityOptions and labels, so both arrays must line up with the dialog's
 * items.
 */
package com.garlalio.internal;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.SeekBar;

import com.nghien.carviewapp.duodirect.auto.R;

import java.util.regex.Pattern;

public final class WakeSensitivityListener implements DialogInterface.OnClickListener {
    public final String[] labels;
    public final int[] selectedIndexBox;

    public WakeSensitivityListener(int[] selectedIndexBox, SeekBar sensitivitySeekBar, int[] sensitivityOptions, Button valueButton, Context context, String[] labels) {
        this.selectedIndexBox = selectedIndexBox;
        this.sensitivitySeekBar = sensitivitySeekBar;
        this.sensitivityOptions = sensitivityOptions;
        this.valueButton = valueButton;
        this.context = context;
        this.labels = labels;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.selectedIndexBox[0] = which;
        int sens = this.sensitivityOptions[which];
        Pattern pattern = WakeRegistry.pattern;
        // Options map to progress as 3 to 0, 1 to 67 and 2 to 100, and any other value gives 33.
        // For example, if sensitivityOptions[which] is 1, the bar moves to 67.
        int progress = sens == 3 ? 0
                : sens == 1 ? 67
                : sens == 2 ? 100
                : 33;
        this.sensitivitySeekBar.setProgress(progress);
        this.valueButton.setText(this.context.getString(R.string.cavi_wake_sensitivity_value, this.labels[which]));
        dialog.dismiss();
    }

    public final SeekBar sensitivitySeekBar;
    public final int[] sensitivityOptions;
    public final Button valueButton;
    public final Context context;
}
