/*
 * Connects search template callbacks to a SearchScreen: each text change is stored as the screen's
 * query, and a submit passes the text to the screen's listener and then finishes the screen.
 */
package com.garlalio.internal;

import androidx.car.app.model.SearchTemplate;

public final class SearchCallbackAdapter implements SearchTemplate.SearchCallback {
    public final SearchScreen owner;

    public SearchCallbackAdapter(SearchScreen owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onSearchSubmitted(String queryText) {
        SearchScreen owner = this.owner;
        // The listener is skipped once the session's lifecycle is destroyed, but the screen
        // finishes in either case.
        if (owner.session.getLifecycle().getCurrentState() != androidx.lifecycle.Lifecycle.State.DESTROYED) {
            owner.submitListener.accept(queryText);
        }
        owner.finish();
    }

    @Override
    public final void onSearchTextChanged(String searchText) {
        SearchScreen screen = this.owner;
        screen.query = searchText;
    }
}
