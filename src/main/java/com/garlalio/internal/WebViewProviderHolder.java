/*
 * Holds one WebView provider boundary object, stored as given in a final field.
 */
package com.garlalio.internal;

import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

public final class WebViewProviderHolder {
    public final WebViewProviderBoundaryInterface provider;

    public WebViewProviderHolder(WebViewProviderBoundaryInterface provider) {
        this.provider = provider;
    }
}
