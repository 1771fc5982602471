/*
 * Immutable holder pairing a package name and class name with a ComponentName. The constructor
 * takes the package first, then the class, then the component.
 */
package com.garlalio.internal;

import android.content.ComponentName;

public final class ServiceInfo2 {
    public final String className;
    public final ComponentName component;
    public final String packageName;

    public ServiceInfo2(String packageName, String className, ComponentName component) {
        this.packageName = packageName;
        this.className = className;
        this.component = component;
    }
}
