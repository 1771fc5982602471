/*
 * Runs one of two deferred actions on a SearchView, chosen by mode, for posting as a Runnable.
 */
package com.garlalio.internal;

import androidx.appcompat.widget.SearchView;

public final class SearchViewRunnable implements Runnable {
    // Selects which deferred SearchView task this runnable performs.
    public final int mode;

    public final SearchView view;

    public SearchViewRunnable(SearchView searchView, int i) {
        this.mode = i;
        this.view = searchView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Mode 0 calls m() on the view. Any other mode resets the cursor of the view's T holder to
        // null, but only when that holder is a SearchViewListener, and otherwise does nothing.
        switch (this.mode) {
            case 0:
                this.view.m();
                return;
            default:
                ViewCallbackHolder callbackHolder = this.view.T;
                if (callbackHolder instanceof SearchViewListener) {
                    callbackHolder.changeCursor(null);
                    return;
                }
                return;
        }
    }
}
