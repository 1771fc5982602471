package com.garlalio.internal;

public final class ViewCreatedObserver implements ResultCallback4 {
    public final HostFragment fragment;

    public ViewCreatedObserver(HostFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResult(Object owner) {
        // A null owner is ignored; a non-null one throws only while the fragment shows as a
        // dialog.
        if (owner != null) {
            HostFragment fragment = this.fragment;
            if (fragment.showsDialog) {
                fragment.getClass();
                throw new IllegalStateException("Fragment " + fragment + " did not return a View from onCreateView() or this was called before onCreateView().");
            }
        }
    }
}
