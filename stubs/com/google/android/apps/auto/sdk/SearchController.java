// Stands in for com.google.android.apps.auto.sdk.SearchController of the Android Auto SDK (not
// served): the car screen's search box, which the host draws and which reports typed and
// submitted text to the callback. The host's UI is not rebuilt here: the calls only keep the
// callback the host would report to.
package com.google.android.apps.auto.sdk;

public class SearchController {
    private SearchCallback callback;

    public void setSearchCallback(SearchCallback callback) {
        this.callback = callback;
    }

    public void setSearchHint(CharSequence hint) {}

    public void showSearchBox() {}

    public void hideSearchBox() {}

    public void startSearch(String initialQuery) {}

    public void stopSearch() {}
}
