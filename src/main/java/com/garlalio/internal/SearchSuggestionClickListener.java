/*
 * Item-click listener for a suggestion list that forwards the clicked position to searchView.h.
 */
package com.garlalio.internal;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.SearchView;

public final class SearchSuggestionClickListener implements AdapterView.OnItemClickListener {
    public final SearchView searchView;

    public SearchSuggestionClickListener(SearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        // Only the position is passed on; the clicked view and row id are ignored.
        searchView.h(i);
    }
}
