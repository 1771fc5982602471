package com.garlalio.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** Read-only copies: later changes to the source do not show through. */
public final class CollectionUtils {
    private CollectionUtils() {}

    public static List toList(Collection elements) {
        return Collections.unmodifiableList(new ArrayList(elements));
    }

    public static List immutableCopy(Collection elements) {
        return Collections.unmodifiableList(new ArrayList(elements));
    }
}
