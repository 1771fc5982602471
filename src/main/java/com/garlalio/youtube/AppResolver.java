package com.garlalio.youtube;

import android.content.Context;

import com.garlalio.internal.CarViewPrefs;
import com.garlalio.internal.ServiceInfo2;

import java.text.Normalizer;
import java.util.Locale;

/** Finds the launchable app a spoken or typed name means (voice commands, map hand-off). */
public final class AppResolver {
    private AppResolver() {
    }

    /** Lower case, accents and punctuation dropped: "Bản đồ" and "ban do" compare equal. */
    static String normalize(String text) {
        String plain = Normalizer.normalize(text.replace('đ', 'd').replace('Đ', 'D'), Normalizer.Form.NFD)
                .replaceAll("\\p{M}+", "");
        return plain.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", " ").trim();
    }

    /**
     * An app whose label is the name wins; else the first (label order) whose label or package
     * contains it. null for a blank name or no match.
     */
    public static ServiceInfo2 resolveLaunchTarget(Context context, String text) {
        String wanted = text == null ? "" : normalize(text);
        if (wanted.isEmpty()) return null;
        String compact = wanted.replace(" ", "");
        ServiceInfo2 partial = null;
        for (ServiceInfo2 app : CarViewPrefs.queryLaunchableApps(context)) {
            // ServiceInfo2 keeps the label in packageName and the package in className.
            String label = normalize(app.packageName);
            if (label.equals(wanted)) return app;
            if (partial == null && (label.contains(wanted) || app.className.toLowerCase(Locale.ROOT).contains(compact))) {
                partial = app;
            }
        }
        return partial;
    }
}
