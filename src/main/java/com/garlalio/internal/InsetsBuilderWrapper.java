/*
 * Produces default insets from the platform WindowInsets.Builder. It calls reset, wraps the built
 * insets without a view, and clears overridden insets on the result.
 */
package com.garlalio.internal;

import android.view.WindowInsets;

/** Builds insets from a platform {@link WindowInsets.Builder}. */
public class InsetsBuilderWrapper extends BaseComponent {
    public final WindowInsets.Builder builder = new WindowInsets.Builder();

    @Override
    public WindowInsetsCompat createDefaults() {
        reset();
        WindowInsetsCompat insets = WindowInsetsCompat.toWindowInsetsCompat(null, this.builder.build());
        insets.impl.setOverriddenInsets(null);
        return insets;
    }
}
