/*
 * Completion callback that takes a throwable. It records a failure in the helper's result sink
 * when one is given, closes the helper's connection and returns the unit result.
 */
package com.garlalio.internal;

public final class ThrowableHandler extends ArityFunction2 implements ActivityResultFunction {
    public final ContinuationHelper continuationHelper;

    public ThrowableHandler(ContinuationHelper continuationHelper) {
        super(1);
        this.continuationHelper = continuationHelper;
    }

    @Override
    public final Object invoke(Object o) {
        Throwable th = (Throwable) o;
        ContinuationHelper continuationHelper = this.continuationHelper;
        // A null throwable records nothing and goes straight to closing.
        if (th != null) {
            continuationHelper.resultSink.addValue(new FailedResult2(th));
        }
        // Close is skipped while the lazy value still equals ObjectChecks.typeSix, so
        // getValue() is not called then.
        if (continuationHelper.connection.value != ObjectChecks.typeSix) {
            ((Closeable2) continuationHelper.connection.getValue()).close();
        }
        return UnitResult.INSTANCE;
    }
}
