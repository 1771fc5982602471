/*
 * LiveData Observer whose onChanged forwards every value to a single onResult method.
 */
package com.garlalio.internal;

import androidx.lifecycle.Observer;

public interface ResultCallback4 extends Observer<Object> {
    void onResult(Object result);

    @Override
    default void onChanged(Object value) {
        onResult(value);
    }
}
