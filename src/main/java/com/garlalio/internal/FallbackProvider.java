/*
 * Stands in for the WebView glue's provider factory when the glue is absent. Feature queries get
 * an empty list, so an isEnabled lookup against this provider matches nothing. The two calls that
 * need the glue throw instead.
 */
package com.garlalio.internal;

import android.webkit.WebView;

import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

/** The provider factory of a WebView APK without the support-library glue: it supports no feature. */
public final class FallbackProvider implements WebViewProviderFactory2 {
    private static final String UNSUPPORTED =
            "This method is not supported by the current version of the framework and the current WebView APK";

    @Override
    public StaticsBoundaryInterface getStatics() {
        throw new UnsupportedOperationException(UNSUPPORTED);
    }

    @Override
    public WebViewProviderBoundaryInterface createWebView(WebView webView) {
        throw new UnsupportedOperationException(UNSUPPORTED);
    }

    @Override
    public String[] getFeatureNames() {
        // An empty array instead of a throw lets feature checks run without the glue.
        return new String[0];
    }
}
