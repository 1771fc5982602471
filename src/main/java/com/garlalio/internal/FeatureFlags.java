/*
 * Process-wide static state shared by all callers: two atomic booleans, two plain booleans and a
 * zero constant.
 */
package com.garlalio.internal;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class FeatureFlags {
    public static final AtomicBoolean flagA = new AtomicBoolean();

    public static boolean flagB;

    public static boolean flagC;

    public static final AtomicBoolean flagD = new AtomicBoolean();

    public static final int modeNone = 0;
}
