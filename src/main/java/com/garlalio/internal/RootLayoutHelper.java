package com.garlalio.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import java.util.Collections;
import java.util.Set;

/**
 * Applies the stored app configuration ("carview_app_configuration") to the settings screen: the
 * views named in "hidden_settings" (id entry names) are hidden while the configuration belongs to
 * this package ("app_id"). A view hidden once stays hidden until the screen is built again.
 */
public final class RootLayoutHelper {
    private RootLayoutHelper() {
    }

    public static synchronized void apply(View root) {
        if (root == null) {
            return;
        }
        Context context = root.getContext();
        SharedPreferences configuration = context.getApplicationContext()
                .getSharedPreferences("carview_app_configuration", Context.MODE_PRIVATE);
        boolean own = context.getPackageName().equals(configuration.getString("app_id", ""));
        if (!own) {
            return;
        }
        Set<String> hidden = configuration.getStringSet("hidden_settings", Collections.emptySet());
        for (String name : hidden) {
            int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
            View view = id == 0 ? null : root.findViewById(id);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /** A configuration change while the screen is open: apply it and lay the tree out again. */
    public static void applyLayout(View root) {
        apply(root);
        if (root != null) {
            root.requestLayout();
        }
    }
}
