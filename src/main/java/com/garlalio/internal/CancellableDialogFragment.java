/*
 * Dialog fragment that shows a dialog supplied through its public fields and forwards cancellation
 * to cancelListener when one is set. onCreateDialog returns dialog when it is set. Otherwise it
 * switches showsDialog off and returns alertDialog, creating an empty AlertDialog for the host
 * activity on first use and reusing it afterwards.
 */
package com.garlalio.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.Objects;

public class CancellableDialogFragment extends DialogFragment {
    public Dialog dialog;
    public DialogInterface.OnCancelListener cancelListener;
    public AlertDialog alertDialog;

    public CancellableDialogFragment() {}

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog result = dialog;
        if (result == null) {
            setShowsDialog(false);
            if (alertDialog == null) {
                Activity activity = getActivity();
                // Throws NullPointerException when the fragment is not attached to an activity.
                Objects.requireNonNull(activity);
                alertDialog = new AlertDialog.Builder(activity).create();
            }
            result = alertDialog;
        }
        return result;
    }

    public CancellableDialogFragment(int i) {}
}
