package com.garlalio.internal;

import androidx.fragment.app.DialogFragment;

public final class ViewCreatedObserver implements ResultCallback4 {
    public final DialogFragment fragment;

    public ViewCreatedObserver(DialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResult(Object owner) {
        // A null owner is ignored; a non-null one throws only while the fragment shows as a
        // dialog.
        if (owner != null) {
            DialogFragment fragment = this.fragment;
            if (fragment.getShowsDialog()) {
                fragment.getClass();
                throw new IllegalStateException("Fragment " + fragment + " did not return a View from onCreateView() or this was called before onCreateView().");
            }
        }
    }
}
