/*
 * Handles a click in one of two ways, and the meaning of the five Object fields depends on the
 * action code. Action 0 hands them to CarBrowserActivity.toggleGroupVisibility together with the
 * clicked view. Any other value treats them as the data for a speed-limit choice dialog and shows
 * that dialog.
 */
package com.garlalio.internal;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nghien.carviewapp.duodirect.auto.R;

import java.util.List;

public final class MultiActionClickListener implements View.OnClickListener {
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;
    public final int action;

    public MultiActionClickListener(Object first, Object second, Object third, Object fourth, Object fifth, int action) {
        this.action = action;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    @Override
    public void onClick(View v) {
        Object fifth = this.fifth;
        Object fourth = this.fourth;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        switch (this.action) {
            case 0: {
                CarBrowserActivity.toggleGroupVisibility((LinearLayout) first, (List) second, (List) third, (TextView) fourth, (Runnable) fifth, v);
                return;
            }
            default: {
                // selected is a holder whose first element is the current limit. limits must hold
                // at least five entries, because the loop always reads indexes 0 to 4.
                int[] limits = (int[]) first;
                int[] selected = (int[]) second;
                Context context = (Context) third;
                String[] speedLabels = (String[]) fourth;
                Button speedButton = (Button) fifth;
                int selectedIndex = 0;
                // The last index whose limit equals the current one is pre-checked; with no match,
                // the first entry is checked. For limits {40, 50, 60, 70, 80} and selected[0] =
                // 60, index 2 is checked.
                for (int i = 0; i < 5; i++) {
                    if (limits[i] == selected[0]) {
                        selectedIndex = i;
                    }
                }
                // The choice listener gets the same arrays, button, context and labels. The cancel
                // button has no listener of its own and simply closes the dialog.
                AlertDialog dialog = Preconditions.createDialogBuilder(context).setTitle(R.string.cavi_speech_limit).setSingleChoiceItems(speedLabels, selectedIndex, new SpeedLimitChoiceListener(selected, limits, speedButton, context, speedLabels)).setNegativeButton(android.R.string.cancel, null).create();
                dialog.show();
                Preconditions.styleDialog(dialog);
                return;
            }
        }
    }
}
