/*
 * Feature flag whose isEnabled combines the base class check with a WebView condition chosen by
 * flagType.
 */
package com.garlalio.internal;

import android.content.pm.PackageInfo;
import android.webkit.WebView;

public final class WebViewFeatureFlag extends FeatureFlagBase {
    public final int flagType;

    public WebViewFeatureFlag(int type, String arg1, String arg2) {
        // The base class always receives 2 as its first argument, so flagType alone selects the
        // branch in isEnabled.
        super(2, arg1, arg2);
        this.flagType = type;
    }

    @Override
    public final boolean isEnabled() {
        switch (this.flagType) {
            case 0:
                if (!super.isEnabled()) return false;
                // getCurrentWebViewPackage returns null when no WebView provider is available,
                // which counts as disabled; otherwise the package's long version code must be at
                // least 636700000.
                PackageInfo webViewPackage = WebView.getCurrentWebViewPackage();
                return (webViewPackage != null && webViewPackage.getLongVersionCode() >= 636700000L);
            case 1:
                // MULTI_PROCESS support must be present before the provider statics are asked
                // whether multi-process is on.
                if (!super.isEnabled() || !CarViewHelpers3.isFeatureSupported("MULTI_PROCESS")) {
                    return false;
                }
                if (!super.isEnabled()) {
                    throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
                }
                return ProviderFactoryHolder.provider.getStatics().isMultiProcessEnabled();
            default:
                // Any flagType other than 0 or 1 tests MULTI_PROFILE support first and then the
                // base check.
                return CarViewHelpers3.isFeatureSupported("MULTI_PROFILE") && super.isEnabled();
        }
    }
}
