package com.garlalio.internal;

import android.view.View;
import com.google.android.gms.common.internal.Preconditions;
import java.util.Objects;

public final class Preconditions2 {
    private Preconditions2() {}

    public static <T> T checkNotNull(T value) {
        return Preconditions.checkNotNull(value);
    }

    public static void checkArgument(boolean condition) {
        Preconditions.checkArgument(condition);
    }

    /** Throw helper for a required value that turned out null. */
    public static void fail(String message) {
        throw new NullPointerException(message);
    }

    public static boolean areEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }

    /** Pads view by the system bars and display cutout, on top of its own padding. */
    public static void applyWindowInsets(View view) {
        view.setOnApplyWindowInsetsListener(new InsetsPaddingListener(view.getPaddingLeft(),
                view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom(), 1));
        view.requestApplyInsets();
    }
}
