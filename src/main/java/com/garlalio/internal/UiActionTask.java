/*
 * Runnable that performs one launcher overlay action on a DuoLauncherLayout for a given
 * AppLauncherView; the action code is fixed at construction. Most codes forward to a single
 * overlay method. Codes 1 and 3 both show the pane picker, and code 2 and any unlisted code start
 * moving the bubble. Code 4 closes the overlay and refreshes the row, code 5 shows a single pane
 * and then closes the overlay, and code 8 toggles the app's favorite state and reopens the pane
 * menu. Code 7 builds a DPI settings page whose controls all share one mutable DPI value.
 */
package com.garlalio.internal;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlalio.youtube.DuoLauncherLayout;
import com.nghien.carviewapp.duodirect.auto.R;

public final class UiActionTask implements Runnable {
    /**
     * Selects the branch in run. Codes 0 to 8 have their own cases, and any other value falls to
     * the default.
     */
    public final int action;
    public final DuoLauncherLayout requestCallback;
    public final AppLauncherView tag;

    public UiActionTask(DuoLauncherLayout overlay, AppLauncherView launcherRow, int i) {
        this.action = i;
        this.requestCallback = overlay;
        this.tag = launcherRow;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                this.requestCallback.showSinglePane(this.tag);
                return;
            case 1:
                this.requestCallback.showPanePicker(this.tag);
                return;
            case 2:
                this.requestCallback.startMovingBubble(this.tag);
                return;
            case 3:
                this.requestCallback.showPanePicker(this.tag);
                return;
            case 4:
                this.requestCallback.closeOverlay();
                this.tag.refreshTarget();
                return;
            case 5:
                {
                    DuoLauncherLayout overlay = this.requestCallback;
                    overlay.showSinglePane(this.tag);
                    overlay.closeOverlay();
                    return;
                }
            case 6:
                this.requestCallback.showSpeedSettings(this.tag);
                return;
            case 7:
                {
                    DuoLauncherLayout overlay = this.requestCallback;
                    AppLauncherView launcherRow = this.tag;
                    // Once the overlay has been destroyed, nothing is built, so a task that runs
                    // after teardown does nothing.
                    if (overlay.destroyed) {
                        return;
                    }
                    LinearLayout page = overlay.openOverlayPage(overlay.getContext().getString(R.string.launcher_dpi_title));
                    // The chosen DPI lives in a one-element array so that the step listeners,
                    // preset buttons, refresh runnable and apply action all read and write the
                    // same value. currentDpi keeps the starting value for the apply action.
                    int[] dpi = new int[1];
                    int currentDpi = dpi[0] = launcherRow.getDpi();
                    ViewGroup card = overlay.addSettingsCard(page);
                    card.addView(overlay.makeLabel(18, launcherRow.appInfo.packageName));
                    TextView hintLabel = overlay.makeLabel(14, overlay.getContext().getString(R.string.launcher_dpi_hint));
                    hintLabel.setPadding(overlay.dp(6), overlay.dp(8), overlay.dp(6), overlay.dp(12));
                    card.addView(hintLabel);
                    LinearLayout stepRow = new LinearLayout(overlay.getContext());
                    stepRow.setGravity(Gravity.CENTER_VERTICAL);
                    TextView valueLabel = overlay.makeLabel(26, "");
                    valueLabel.setGravity(Gravity.CENTER);
                    Button[] presetButtons = new Button[3];
                    // Parallel arrays: index 0 is 120 with the small label, 1 is 160 with the
                    // default label, and 2 is 200 with the large label. The loop below fills
                    // presetButtons at the same indices.
                    int[] dpiValues = {120, 160, 200};
                    int[] dpiLabels = {R.string.launcher_dpi_small, R.string.launcher_dpi_default, R.string.launcher_dpi_large};
                    // The StepClickListener set further down replaces any click listener that
                    // makeButton attached for this runnable.
                    Button smallerButton = overlay.makeButton("", new CleanupRunnable(13));
                    Button largerButton = overlay.makeButton("+", new CleanupRunnable(13));
                    smallerButton.setContentDescription(overlay.getContext().getString(R.string.launcher_dpi_smaller));
                    largerButton.setContentDescription(overlay.getContext().getString(R.string.launcher_dpi_larger));
                    smallerButton.setTextSize(24.0f);
                    largerButton.setTextSize(24.0f);
                    // refresh is given the presetButtons array while it is still empty and the
                    // loop fills it later. So refresh must not run before the loop; it is first
                    // run explicitly once the card is complete.
                    PickerRefreshRunnable refresh = new PickerRefreshRunnable(overlay, valueLabel, dpi, smallerButton, largerButton, presetButtons, dpiValues, dpiLabels, 1);
                    // Mode 0 goes with the smaller button and mode 1 with the larger one. Both
                    // listeners share the same dpi array and refresh runnable.
                    smallerButton.setOnClickListener(new StepClickListener(dpi, refresh, 0));
                    largerButton.setOnClickListener(new StepClickListener(dpi, refresh, 1));
                    stepRow.addView(smallerButton, new LinearLayout.LayoutParams(overlay.dp(64), overlay.dp(52)));
                    // Zero width with weight 1 lets the value label fill the space between the two
                    // fixed 64dp buttons.
                    stepRow.addView(valueLabel, new LinearLayout.LayoutParams(0, overlay.dp(52), 1.0f));
                    stepRow.addView(largerButton, new LinearLayout.LayoutParams(overlay.dp(64), overlay.dp(52)));
                    card.addView(stepRow);
                    LinearLayout presetRow = new LinearLayout(overlay.getContext());
                    for (int i = 0; i < 3; i++) {
                        int value = dpiValues[i];
                        String string = overlay.getContext().getString(dpiLabels[i]);
                        // A preset starts selected only when the current DPI equals its value
                        // exactly. For example, 160 selects the middle button and 150 selects
                        // none.
                        boolean selected = dpi[0] == value;
                        presetButtons[i] = overlay.makeChoiceButton(new DispatchRunnable2(dpi, value, refresh, 6), string, selected);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, overlay.dp(48), 1.0f);
                        layoutParams.topMargin = overlay.dp(12);
                        // Only the buttons after the first get a left margin, giving 8dp gaps
                        // between buttons and none at the row's start.
                        if (i > 0) {
                            layoutParams.leftMargin = overlay.dp(8);
                        }
                        presetRow.addView(presetButtons[i], layoutParams);
                    }
                    card.addView(presetRow);
                    // Runs only after every preset button exists, so the first display of the
                    // value and selection can reach all controls.
                    refresh.run();
                    TextView noteLabel = overlay.makeLabel(14, overlay.getContext().getString(R.string.launcher_dpi_note));
                    page.addView(noteLabel);
                    // The apply action receives the shared dpi array, the starting currentDpi and
                    // the note label.
                    overlay.addMenuItem(page, overlay.getContext().getString(R.string.launcher_dpi_apply), new ApplyDpiAction(overlay, launcherRow, dpi, currentDpi, noteLabel));
                    overlay.addMenuItem(page, overlay.getContext().getString(R.string.launcher_ui_close), new UiActionRunnable(overlay, 17));
                    return;
                }
            case 8:
                {
                    DuoLauncherLayout overlay = this.requestCallback;
                    AppLauncherView launcherRow = this.tag;
                    // The pane menu is rebuilt after the toggle, so it is built from the updated
                    // favorite state.
                    overlay.toggleFavorite(launcherRow.appInfo);
                    overlay.showPaneMenu(launcherRow);
                    return;
                }
            default:
                this.requestCallback.startMovingBubble(this.tag);
                return;
        }
    }
}
