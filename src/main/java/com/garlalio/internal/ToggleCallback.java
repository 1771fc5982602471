/*
 * Turns integer results into edge-triggered calls on a lifecycle guard's active flag.
 */
package com.garlalio.internal;

public final class ToggleCallback implements ResultCallback4 {
    public final LifecycleGuard source;
    public final Runnable onTrue;
    public final Runnable onFalse;

    public ToggleCallback(LifecycleGuard source, Runnable onTrue, Runnable onFalse) {
        this.source = source;
        this.onTrue = onTrue;
        this.onFalse = onFalse;
    }

    @Override
    public final void onResult(Object obj) {
        Integer num = (Integer) obj;
        if (num != null) {
            int intValue = num.intValue();
            LifecycleGuard guard = source;
            // 2 sets active and runs onTrue only on a false-to-true change; 0 clears an active
            // flag and runs onFalse; null and other values are ignored. Repeated 2s therefore run
            // onTrue once.
            if (intValue == 2) {
                boolean wasActive = guard.active;
                guard.active = true;
                if (!wasActive) {
                    onTrue.run();
                    return;
                }
            } else if (num.intValue() == 0 && guard.active) {
                guard.active = false;
                onFalse.run();
            }
        }
    }
}
