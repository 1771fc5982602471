/*
 * An empty Android Binder subclass that adds no members of its own.
 */
package com.garlalio.internal;

import android.os.Binder;

public final class BinderStub3 extends Binder {}
