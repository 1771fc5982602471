/*
 * Builds an empty WindowInsets through reflection and wraps it as a WindowInsetsCompat whose
 * overridden and stable insets are cleared. Each instance gets its insets from createInsets, which
 * first copies the platform CONSUMED constant and otherwise calls a Rect-based constructor with an
 * empty Rect. Each reflective lookup is cached in static fields, so later instances skip the
 * search. createDefaults calls reset before wrapping these insets.
 */
package com.garlalio.internal;

import android.graphics.Rect;
import android.view.WindowInsets;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public final class WindowInsetsImpl extends BaseComponent {
    public static Field consumedField;
    /**
     * Set after the first lookup whether or not it found the field, so a failed lookup is never
     * repeated and consumedField then stays null.
     */
    public static boolean consumedFieldResolved;
    public static Constructor insetsConstructor;
    /**
     * Works like consumedFieldResolved: the constructor lookup is tried at most once, and a
     * failure leaves insetsConstructor null.
     */
    public static boolean constructorResolved;
    public final WindowInsets insets = createInsets();

    // Copies WindowInsets.CONSUMED if reachable, else falls back to the Rect constructor.
    private static WindowInsets createInsets() {
        if (!consumedFieldResolved) {
            try {
                consumedField = WindowInsets.class.getDeclaredField("CONSUMED");
            } catch (ReflectiveOperationException ignored) {
            }
            consumedFieldResolved = true;
        }
        Field field = consumedField;
        if (field != null) {
            try {
                WindowInsets windowInsets = (WindowInsets) field.get(null);
                if (windowInsets != null) {
                    // Returns a copy, so instances never hand out the static CONSUMED object
                    // itself.
                    return new WindowInsets(windowInsets);
                }
            } catch (ReflectiveOperationException ignored) {
            }
        }
        if (!constructorResolved) {
            try {
                insetsConstructor = WindowInsets.class.getConstructor(Rect.class);
            } catch (ReflectiveOperationException ignored) {
            }
            constructorResolved = true;
        }
        Constructor constructor = insetsConstructor;
        if (constructor != null) {
            try {
                return (WindowInsets) constructor.newInstance(new Rect());
            } catch (ReflectiveOperationException ignored) {
                // A failing constructor call gives the same null result as finding no constructor,
                // so insets is null when every route fails.
                return null;
            }
        }
        return null;
    }

    @Override
    public WindowInsetsCompat createDefaults() {
        reset();
        WindowInsetsCompat result = WindowInsetsCompat.toWindowInsetsCompat(null, this.insets);
        InsetsImpl delegate = result.impl;
        delegate.setOverriddenInsets(null);
        delegate.setStableInsets(null);
        return result;
    }
}
