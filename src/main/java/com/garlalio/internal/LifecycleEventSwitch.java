/*
 * Builds a table from Lifecycle.Event ordinals to case numbers 1 through 7 for switching over
 * lifecycle events; any event not listed maps to 0. Each entry sits in its own try, so a constant
 * missing at run time raises a NoSuchFieldError that is ignored and leaves the other entries set.
 */
package com.garlalio.internal;

import androidx.lifecycle.Lifecycle;

public abstract class LifecycleEventSwitch {
    public static final int[] $SwitchMap$com$carview$internal$LifecycleEvent;

    static {
        // The table is sized from values() at run time, so every ordinal present indexes within
        // range.
        int[] iArr = new int[Lifecycle.Event.values().length];
        try {
            iArr[Lifecycle.Event.ON_CREATE.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[Lifecycle.Event.ON_START.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[Lifecycle.Event.ON_RESUME.ordinal()] = 3;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[Lifecycle.Event.ON_PAUSE.ordinal()] = 4;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[Lifecycle.Event.ON_STOP.ordinal()] = 5;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[Lifecycle.Event.ON_DESTROY.ordinal()] = 6;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[Lifecycle.Event.ON_ANY.ordinal()] = 7;
        } catch (NoSuchFieldError unused) {
        }
        $SwitchMap$com$carview$internal$LifecycleEvent = iArr;
    }
}
