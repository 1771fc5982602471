/*
 * Abstract base for local Binder implementations of RemoteService, exposing a fixed VERSION
 * constant of 0.
 */
package com.garlalio.internal;

import android.os.Binder;

public abstract class BinderStubBase extends Binder implements RemoteService {
    public static final int VERSION = 0;
}
