/*
 * Receives script evaluation results and, depending on kind, either clears a BrowserController's
 * pending load or forwards a boolean to a callback.
 */
package com.garlalio.internal;

import android.webkit.ValueCallback;

/**
 * Passes a script result of "true" on either to a {@link BrowserController} or to an
 * {@link EvalResultCallback}.
 */
public final class ValueCallbackAdapter implements ValueCallback {

    /**
     * A kind of 0 means target is a BrowserController; any other value means an
     * EvalResultCallback, and a mismatched target fails the cast.
     */
    public final int kind;
    public final Object target;

    public ValueCallbackAdapter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onReceiveValue(Object value) {
        switch (kind) {
            case 0:
                BrowserController dashboardPresentation = (BrowserController) this.target;
                // Only the exact string "true" clears pendingLoad; null or any other result leaves
                // it as it was.
                if ("true".equals((String) value)) {
                    dashboardPresentation.state.pendingLoad = false;
                }
                break;
            default:
                EvalResultCallback evalResultCallback = (EvalResultCallback) this.target;
                // A null result becomes false, as does any value other than "true"; a non-String
                // value fails the cast.
                boolean equals = "true".equals((String) value);
                evalResultCallback.onReceiveValue(equals);
                break;
        }
    }

}
