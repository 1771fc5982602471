/*
 * Factory contract for WebView support-library boundary objects: shared statics, a provider for a
 * given WebView, and the supported feature names.
 */
package com.garlalio.internal;

import android.webkit.WebView;

import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

public interface WebViewProviderFactory2 {

    StaticsBoundaryInterface getStatics();

    WebViewProviderBoundaryInterface createWebView(WebView webView);

    String[] getFeatureNames();
}
