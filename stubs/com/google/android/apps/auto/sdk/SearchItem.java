// Stands in for com.google.android.apps.auto.sdk.SearchItem of the Android Auto SDK (not served):
// one suggestion row of the car search box. The app only receives it.
package com.google.android.apps.auto.sdk;

public class SearchItem {
    private final String title;

    public SearchItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
