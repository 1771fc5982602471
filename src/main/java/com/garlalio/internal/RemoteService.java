/*
 * Marks a Binder IInterface type and adds no methods of its own.
 */
package com.garlalio.internal;

import android.os.IInterface;

public interface RemoteService extends IInterface {}
