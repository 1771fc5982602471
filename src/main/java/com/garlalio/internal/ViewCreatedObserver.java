package com.garlalio.internal;

import android.app.Dialog;
import android.view.View;
import androidx.fragment.app.DialogFragment;

public final class ViewCreatedObserver implements ResultCallback4 {
    public final DialogFragment fragment;

    public ViewCreatedObserver(DialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResult(Object owner) {
        // A null owner is ignored; a non-null one attaches the fragment's view to its dialog
        // while the fragment shows as a dialog.
        if (owner != null) {
            DialogFragment fragment = this.fragment;
            if (fragment.getShowsDialog()) {
                View view = fragment.requireView();
                Dialog dialog = fragment.getDialog();
                if (dialog != null) {
                    dialog.setContentView(view);
                }
            }
        }
    }
}
