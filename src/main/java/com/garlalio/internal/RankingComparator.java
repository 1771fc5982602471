package com.garlalio.internal;

import android.content.Context;

import java.util.HashMap;
import java.util.function.ToIntFunction;

/**
 * Throws ClassCastException for anything but ServiceInfo2; the raw rankMap must map component
 * keys to Integer values.
 */
public final class RankingComparator implements ToIntFunction {
    public final Context appContext;
    public final HashMap rankMap;

    public RankingComparator(Context context, HashMap hashMap) {
        this.appContext = context;
        this.rankMap = hashMap;
    }

    // Own package sorts first, unranked components last
    @Override
    public final int applyAsInt(Object obj) {
        ServiceInfo2 app = (ServiceInfo2) obj;
        if (app.packageName.equals(this.appContext.getPackageName())) {
            return -1;
        }
        return ((Integer) this.rankMap.getOrDefault(app.component, Integer.MAX_VALUE)).intValue();
    }
}
