/*
 * Returns a preset dialog when one is assigned; otherwise it builds a single AlertDialog on first
 * use and hands back that same instance on later calls. Cancel events reach the listener only if
 * one is set.
 */
package com.garlalio.internal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Dialog fragment that lazily creates a plain AlertDialog and forwards cancel events to an optional listener.
 */
public class CancelableDialogFragment extends DialogFragment {

    /**
     * When this is set, it is returned as is and no AlertDialog is built.
     */
    public Dialog dialog;
    public DialogInterface.OnCancelListener cancelListener;
    public AlertDialog alertDialog;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = this.dialog;
        if (dialog == null) {
            // Called only on the fallback path; a preset dialog leaves the fragment's show-dialog
            // setting as it was.
            setShowsDialog(false);

            // The cached alertDialog is reused, so recreating the dialog does not build a new one.
            if (alertDialog == null) {
                Context context = getContext();
                // A detached fragment has no context, so the null check comes before the builder
                // needs one.
                Checks.notNull(context);
                alertDialog = new AlertDialog.Builder(context).create();
            }

            dialog = alertDialog;
        }
        return dialog;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        DialogInterface.OnCancelListener onCancelListener = cancelListener;
        if (onCancelListener != null) {
            onCancelListener.onCancel(dialogInterface);
        }
    }
}
