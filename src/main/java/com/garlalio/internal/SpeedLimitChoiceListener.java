/*
 * Records a speed-limit pick made in a dialog. The chosen limit goes into slot 0 of an array the
 * caller also holds, the button shows the matching label, and the dialog closes.
 */
package com.garlalio.internal;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

/** The speed-limit picker's choice: stores the limit in the shared holder and labels the button. */
public final class SpeedLimitChoiceListener implements DialogInterface.OnClickListener {
    private final int[] selected;
    private final int[] limits;
    private final Button button;
    private final String[] labels;

    public SpeedLimitChoiceListener(int[] selected, int[] limits, Button button, Context context, String[] labels) {
        this.selected = selected;
        this.limits = limits;
        this.button = button;
        this.labels = labels;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which indexes limits and labels alike, so both need an entry for every dialog item.
        selected[0] = limits[which];
        button.setText(labels[which]);
        dialog.dismiss();
    }
}
