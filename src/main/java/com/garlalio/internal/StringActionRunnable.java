/*
 * Passes one string to the target's callback: onValue for mode 0, onMessage for mode 1, and
 * onError for any other mode. The callback runs on whichever thread executes this Runnable.
 */
package com.garlalio.internal;

public final class StringActionRunnable implements Runnable {
    public final int mode;
    public final ErrorHandler target;
    public final String value;

    public StringActionRunnable(ErrorHandler errorHandler, String str, int i) {
        this.mode = i;
        this.target = errorHandler;
        this.value = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                String str = this.value;
                this.target.callback.onValue(str);
                return;
            case 1:
                String str2 = this.value;
                this.target.callback.onMessage(str2);
                return;
            default:
                String str3 = this.value;
                this.target.callback.onError(str3);
                return;
        }
    }
}
