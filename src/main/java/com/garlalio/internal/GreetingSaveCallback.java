/*
 * Ends a greeting synthesis started from the save dialog: it unlocks the dialog, then either shows
 * a failure or carries on with the save. The flags are one-element arrays, so the dialog code and
 * this callback share them by reference.
 */
package com.garlalio.internal;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.nghien.carviewapp.duodirect.auto.R;

import java.io.File;
import java.util.function.Consumer;

/**
 * Result of synthesizing the greeting being saved: a file saves the text (saveTask also closes the
 * dialog); null re-enables the controls and reports the failure. Nothing happens once the dialog
 * was dismissed (dismissed[0]).
 */
public final class GreetingSaveCallback implements Consumer<File> {
    public final boolean[] dismissed;
    public final Runnable saveTask;
    public final boolean[] busy;
    public final TextView statusText;
    public final View[] controls;
    public final AlertDialog dialog;

    public GreetingSaveCallback(boolean[] dismissed, Runnable saveTask, boolean[] busy, TextView statusText, EditText messageInput,
            Button playButton, Button stopButton, Button recordButton, Button sampleButton, Button discardButton, Switch arrivalSwitch,
            AlertDialog dialog) {
        this.dismissed = dismissed;
        this.saveTask = saveTask;
        this.busy = busy;
        this.statusText = statusText;
        // All seven must be non-null, since accept calls setEnabled on each of them.
        this.controls = new View[]{messageInput, playButton, stopButton, recordButton, sampleButton, discardButton, arrivalSwitch};
        this.dialog = dialog;
    }

    @Override
    public final void accept(File file) {
        if (dismissed[0]) return;
        // Cleared before the branch, so success and failure both leave the dialog usable again.
        busy[0] = false;
        for (View control : controls) control.setEnabled(true);
        // The positive button is not in controls and is re-enabled on its own.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
        if (file == null) {
            statusText.setText(R.string.car_greeting_play_failed);
            return;
        }
        // The status shows ready before saveTask runs, and saveTask runs only when a file came
        // back.
        statusText.setText(R.string.car_greeting_ready);
        saveTask.run();
    }
}
