/*
 * Filter behind a search suggestion list. performFiltering runs a query for the typed text on the
 * Filter's worker thread, and publishResults swaps the resulting Cursor into the adapter. A hidden
 * view or a failed query yields an empty result rather than an error, and in that case the adapter
 * keeps its current cursor.
 */
package com.garlalio.internal;

import android.database.Cursor;
import android.view.View;
import android.widget.Filter;

public final class CursorFilter extends Filter {
    public ViewCallbackHolder cursorAdapter;

    @Override // android.widget.Filter
    public final CharSequence convertResultToString(Object obj) {
        return cursorAdapter.convertToString((Cursor) obj);
    }

    @Override // android.widget.Filter
    public final Filter.FilterResults performFiltering(CharSequence charSequence) {
        // The field is declared as ViewCallbackHolder, but here it must be a SearchViewListener or
        // the cast throws.
        SearchViewListener adapter = (SearchViewListener) this.cursorAdapter;
        View currentSiteView = adapter.anchorView;
        // A null constraint is treated as an empty query.
        String query = charSequence == null ? "" : charSequence.toString();
        Cursor cursor = null;
        // Only query while the view is actually shown
        if (currentSiteView.getVisibility() == 0 && currentSiteView.getWindowVisibility() == 0) {
            try {
                Cursor result = adapter.runQuery(adapter.searchSource, query);
                cursor = result;
                if (result != null) {
                    // Calling getCount here makes the cursor do its work on the filtering thread
                    // instead of later on the UI thread.
                    result.getCount();
                }
            } catch (RuntimeException e) {
                // A failed query is treated the same as no result.
                cursor = null;
            }
        }
        Filter.FilterResults filterResults = new Filter.FilterResults();
        if (cursor != null) {
            filterResults.count = cursor.getCount();
            filterResults.values = cursor;
        } else {
            filterResults.count = 0;
            filterResults.values = null;
        }
        return filterResults;
    }

    @Override // android.widget.Filter
    public final void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
        ViewCallbackHolder viewCallbackHolder = this.cursorAdapter;
        Cursor cursor = viewCallbackHolder.getCursor();
        Object obj = filterResults.values;
        // A null result (hidden view or failed query) leaves the current cursor in place, and a
        // cursor identical to the current one is not passed to changeCursor.
        if (obj == null || obj == cursor) {
            return;
        }
        viewCallbackHolder.changeCursor((Cursor) obj);
    }
}
