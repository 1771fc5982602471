/*
 * Adapts one of three targets to a three-argument function, chosen by the mode stored at
 * construction: it calls a DispatchFunction with the throwable, completes a CoroutineScope2, or
 * executes a CallbackTask.
 */
package com.garlalio.internal;

public final class TripleFunctionAdapter implements FunctionThree {
    public final int switching_field;
    public final Object target;

    /**
     * Mode 0 expects a DispatchFunction target, and any mode other than 0 or 1 expects a
     * CallbackTask.
     */
    public TripleFunctionAdapter(Object obj, int i) {
        this.switching_field = i;
        this.target = obj;
    }

    /**
     * This constructor always sets mode 1 with a CoroutineScope2 target.
     */
    public TripleFunctionAdapter(CoroutineScope2 coroutineScope2, ScopeContext completionHandler) {
        this.switching_field = 1;
        this.target = coroutineScope2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        // Case 0 uses only the first argument; cases 1 and 2 ignore all three. Every case returns
        // UnitResult.INSTANCE.
        switch (this.switching_field) {
            case 0:
                DispatchFunction dispatchFunction = (DispatchFunction) this.target;
                Throwable th = (Throwable) obj;
                CoroutineContext coroutineContext = (CoroutineContext) obj3;
                dispatchFunction.invoke(th);
                break;
            case 1:
                CoroutineScope2 coroutineScope2 = (CoroutineScope2) this.target;
                Throwable th2 = (Throwable) obj;
                UnitResult unitResult = (UnitResult) obj2;
                CoroutineContext coroutineContext2 = (CoroutineContext) obj3;
                // The scope's field is cleared through the static updater first, so it is already
                // null when completion with null runs.
                CoroutineScope2.updater.set(coroutineScope2, null);
                coroutineScope2.complete(null);
                break;
            default:
                CallbackTask callbackTask = (CallbackTask) this.target;
                Throwable th3 = (Throwable) obj;
                UnitResult unitResult2 = (UnitResult) obj2;
                CoroutineContext coroutineContext3 = (CoroutineContext) obj3;
                callbackTask.execute();
                break;
        }
        return UnitResult.INSTANCE;
    }
}
