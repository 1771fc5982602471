/*
 * Callback that clears the owner's stateSaved flag whenever it receives a value. Mode 0 casts the
 * value to a Configuration and any other mode casts it to an Intent. The cast is the only
 * difference between the modes, so a non-null value of the wrong type for the mode throws
 * ClassCastException.
 */
package com.garlalio.internal;

import android.content.Intent;
import android.content.res.Configuration;

/** Marks the module manager's state as not saved on a configuration change (mode 0) or a new intent. */
public final class ConfigOrIntentConsumer implements ValueConsumer {
    public final int mode;
    public final FeatureBase owner;

    public ConfigOrIntentConsumer(FeatureBase owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void accept(Object value) {
        switch (mode) {
            case 0:
                {
                    Configuration configuration = (Configuration) value;
                    owner.stateSaved = false;
                    return;
                }
            default:
                {
                    Intent intent = (Intent) value;
                    owner.stateSaved = false;
                    return;
                }
        }
    }
}
