/*
 * Abstract Resources base that passes null to the Resources constructor; DEFAULT_MODE is always 0.
 */
package com.garlalio.internal;

import android.content.res.Resources;

public abstract class BaseResources2 extends Resources {

    public static final int DEFAULT_MODE;

    static {
        DEFAULT_MODE = 0;
    }

    protected BaseResources2() {
        super(null);
    }
}
