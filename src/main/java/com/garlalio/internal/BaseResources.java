/*
 * Abstract Resources base whose constructor passes null to the superclass.
 */
package com.garlalio.internal;

import android.content.res.Resources;

public abstract class BaseResources extends Resources {
    protected BaseResources() {
        super(null);
    }
}
