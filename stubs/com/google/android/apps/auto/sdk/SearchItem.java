// Stands in for com.google.android.apps.auto.sdk.SearchItem of the Android Auto SDK (not served):
// one suggestion row of the car search box. The app only receives it as a type.
package com.google.android.apps.auto.sdk;

public class SearchItem {
}
