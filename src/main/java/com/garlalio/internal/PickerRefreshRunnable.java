/*
 * Each run reads dpi[0] afresh, so the owner changes that shared cell and then runs this again to
 * redraw.
 */
package com.garlalio.internal;

import android.widget.Button;
import android.widget.TextView;

import com.garlalio.youtube.DuoLauncherLayout;

/**
 * Redraws the pane density picker (UiActionTask 7) from the chosen value in dpi[0]: the number,
 * the -/+ steps (80..320) and which preset is selected.
 */
public final class PickerRefreshRunnable implements Runnable {
    public final DuoLauncherLayout overlay;
    public final TextView valueLabel;
    /**
     * A one-element array, so the value can be changed after construction.
     */
    public final int[] dpi;
    public final Button smallerButton;
    public final Button largerButton;
    public final Button[] presetButtons;
    public final int[] presetValues;
    public final int[] presetLabels;
    public final int kind;

    public PickerRefreshRunnable(DuoLauncherLayout overlay, TextView valueLabel, int[] dpi, Button smallerButton,
            Button largerButton, Button[] presetButtons, int[] presetValues, int[] presetLabels, int kind) {
        this.overlay = overlay;
        this.valueLabel = valueLabel;
        this.dpi = dpi;
        this.smallerButton = smallerButton;
        this.largerButton = largerButton;
        this.presetButtons = presetButtons;
        this.presetValues = presetValues;
        this.presetLabels = presetLabels;
        this.kind = kind;
    }

    @Override
    public void run() {
        int value = dpi[0];
        valueLabel.setText(String.valueOf(value));
        // At 80 the minus button is disabled and at 81 it is enabled; the plus button is disabled
        // the same way at 320.
        smallerButton.setEnabled(value > 80);
        largerButton.setEnabled(value < 320);
        for (int i = 0; i < presetButtons.length; i++) {
            // Null slots are skipped. presetValues and presetLabels are read at the same index, so
            // they must be at least as long as presetButtons.
            if (presetButtons[i] == null) continue;
            // Only an exact match selects a preset; a value between two presets selects none.
            boolean selected = value == presetValues[i];
            String label = overlay.getContext().getString(presetLabels[i]);
            presetButtons[i].setText((selected ? "✓  " : "") + label);
            // styleChoice gets the label without the check mark.
            overlay.styleChoice(presetButtons[i], label, selected);
        }
    }
}
