// Stands in for com.google.android.apps.auto.sdk.SearchController of the Android Auto SDK (not
// served): the car screen's search box. The host reports typed and submitted text to the
// callback; here the state the app sets is kept so it can be read back.
package com.google.android.apps.auto.sdk;

public class SearchController {
    private SearchCallback callback;
    private String hint;
    private String query;
    private boolean searchBoxVisible;

    public void setSearchCallback(SearchCallback callback) {
        this.callback = callback;
    }

    public SearchCallback getSearchCallback() {
        return callback;
    }

    public void setSearchHint(CharSequence hint) {
        this.hint = hint == null ? null : hint.toString();
    }

    public String getSearchHint() {
        return hint;
    }

    public void showSearchBox() {
        searchBoxVisible = true;
    }

    public void hideSearchBox() {
        searchBoxVisible = false;
    }

    public boolean isSearchBoxVisible() {
        return searchBoxVisible;
    }

    public void startSearch(String initialQuery) {
        query = initialQuery;
    }

    public void stopSearch() {
        query = null;
    }

    /** The current search text, or null when no search is open. */
    public String getQuery() {
        return query;
    }
}
