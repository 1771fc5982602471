package com.garlalio.internal;

import android.view.WindowInsets;

/** Builds insets from a platform {@link WindowInsets.Builder}. */
public class InsetsBuilderWrapper extends BaseComponent {
    /**
     * One builder per wrapper, shared by every createDefaults call.
     */
    public final WindowInsets.Builder builder = InsetsBuilders.create();

    @Override
    public InsetsSnapshot createDefaults() {
        reset();
        InsetsSnapshot insets = InsetsSnapshot.of(null, this.builder.build());
        insets.impl.setOverrides(null);
        return insets;
    }
}
