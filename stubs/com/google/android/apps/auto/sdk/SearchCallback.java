// Stands in for com.google.android.apps.auto.sdk.SearchCallback of the Android Auto SDK (not
// served): what the car search box reports to the app.
package com.google.android.apps.auto.sdk;

public abstract class SearchCallback {
    public abstract void onSearchItemSelected(SearchItem item);

    /** Returns true when the app consumed the submitted query. */
    public abstract boolean onSearchSubmitted(String query);

    public abstract void onSearchTextChanged(String query);
}
