/*
 * Produces, on each invoke, a new File for the delegate's named data store under the application
 * context's files directory; a delegate named "prefs" gives datastore/prefs.preferences_pb.
 */
package com.garlalio.internal;

import android.content.Context;

import java.io.File;

/** Kind 0: the preferences file of a named data store, files/datastore/NAME.preferences_pb. */
public final class ContextLambda implements FunctionZero {
    public final int kind;
    public final Context context;
    public final NamedLockHolder delegate;

    public ContextLambda(int kind, Context context, NamedLockHolder delegate) {
        this.kind = kind;
        this.context = context;
        this.delegate = delegate;
    }

    @Override
    public Object invoke() {
        return new File(context.getApplicationContext().getFilesDir(), "datastore/" + delegate.name + ".preferences_pb");
    }
}
