/*
 * A ValueConsumer whose mode picks one of two ways to hand on a TypefaceHolder. Mode 0 passes it
 * to a Dispatcher target, turning null into a TypefaceHolder of -3. Any other mode treats target
 * as a String key into FontLoader.pendingRequests. It then passes the result to every callback
 * queued under that key.
 */
package com.garlalio.internal;

import java.util.ArrayList;

public final class ResultCallback3 implements ValueConsumer {
    public final int mode;
    public final Object target;

    public ResultCallback3(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void accept(Object thing) {
        // target must match the mode: a Dispatcher for 0 and a String for any other value, or the
        // casts throw ClassCastException.
        switch (mode) {
            case 0:
                {
                    TypefaceHolder tf = (TypefaceHolder) thing;
                    if (tf == null) {
                        tf = new TypefaceHolder(-3);
                    }
                    ((Dispatcher) target).deliver(tf);
                    break;
                }
            default:
                {
                    TypefaceHolder typefaceResult = (TypefaceHolder) thing;
                    ArrayList callbacks;
                    // The list is found and removed under FontLoader.lock, so only one caller ever
                    // receives a given list.
                    synchronized (FontLoader.lock) {
                        androidx.collection.SimpleArrayMap requests = FontLoader.pendingRequests;
                        callbacks = (ArrayList) requests.get(((String) target));
                        // No list means no request is queued for this key, so nothing is
                        // delivered.
                        if (callbacks == null) {
                            return;
                        }
                        requests.remove(((String) target));
                    }
                    // Callbacks run after the lock is released, in the order they were queued,
                    // each with the same result object.
                    for (int i = 0; i < callbacks.size(); i++) {
                        ((ValueConsumer) callbacks.get(i)).accept(typefaceResult);
                    }
                    break;
                }
        }
    }
}
