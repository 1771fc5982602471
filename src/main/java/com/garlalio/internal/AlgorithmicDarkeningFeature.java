/*
 * Feature flag for algorithmic darkening that adds its own checks on top of the base flag. Support
 * is reported from API level 33, and on platforms below API 29 an enabled flag also requires the
 * installed WebView package's major version to be at least 105.
 */
package com.garlalio.internal;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.webkit.WebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AlgorithmicDarkeningFeature extends FeatureFlag {
    public final Pattern versionPattern;

    public AlgorithmicDarkeningFeature() {
        super("ALGORITHMIC_DARKENING", "ALGORITHMIC_DARKENING");
        // Anchored at the start of the input, so a versionName of "105.0.5195.136" yields 105,
        // while one starting with a non-digit never matches.
        this.versionPattern = Pattern.compile("\\A\\d+");
    }

    @Override
    public final boolean isAlgorithmicDarkeningSupported() {
        return Build.VERSION.SDK_INT >= 33;
    }

    @Override
    public final boolean isEnabled() {
        boolean enabled = super.isEnabled();
        // At API 29 and above, the base flag's answer is returned unchanged.
        if (enabled && Build.VERSION.SDK_INT < 29) {
            PackageInfo packageInfo = WebView.getCurrentWebViewPackage();
            if (packageInfo == null) {
                return false;
            }
            // Older platforms need a WebView whose major version is at least 105
            Matcher matcher = this.versionPattern.matcher(packageInfo.versionName);
            return matcher.find() && Integer.parseInt(packageInfo.versionName.substring(matcher.start(),
                    matcher.end())) >= 105;
        }
        return enabled;
    }
}
