/*
 * Turns one kind of owner event, fixed at construction, into a FeatureBase dispatch. accept casts
 * the value to the type its kind expects and calls the matching dispatch method only while the
 * owner is active. Each dispatch is passed false.
 */
package com.garlalio.internal;

import androidx.core.app.PictureInPictureModeChangedInfo;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

// Forwards configuration, trim-memory and mode-change events to the owner; kind selects the event.
public final class ConfigDispatcher implements ValueConsumer {
    /**
     * 0 expects a Configuration, 1 an Integer trim level, 2 a FlagHolder and any other value a
     * PictureInPictureModeChangedInfo. A value of another type throws ClassCastException.
     */
    public final int kind;
    public final FeatureBase owner;

    public ConfigDispatcher(FeatureBase owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void accept(Object value) {
        // Each cast happens before the isActive check, so a wrongly typed value throws even when
        // the owner is inactive.
        switch (kind) {
            case 0 -> {
                Configuration configuration = (Configuration) value;
                FeatureBase feature = owner;
                if (feature.isActive()) feature.dispatchConfigurationChanged(false);
            }
            case 1 -> {
                Integer level = (Integer) value;
                FeatureBase feature = owner;
                // Only TRIM_MEMORY_COMPLETE reaches the owner; lower trim levels are dropped even
                // while it is active.
                if (feature.isActive() && level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE) feature.dispatchTrimMemory(false);
            }
            case 2 -> {
                FlagHolder state = (FlagHolder) value;
                FeatureBase feature = owner;
                if (feature.isActive()) {
                    boolean enabled = state.enabled;
                    feature.dispatchFlagChanged(false);
                }
            }
            default -> {
                PictureInPictureModeChangedInfo state = (PictureInPictureModeChangedInfo) value;
                FeatureBase feature = owner;
                if (feature.isActive()) {
                    boolean enabled = state.isInPictureInPictureMode();
                    feature.dispatchModeChanged(false);
                }
            }
        };
    }
}
