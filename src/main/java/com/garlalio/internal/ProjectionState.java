package com.garlalio.internal;

import android.content.Context;

/** Records a step of session setup: the "state" the screens show, and the event journal. */
public final class ProjectionState {
    private ProjectionState() {
    }

    public static void publish(Context context, String state) {
        context.getSharedPreferences("duo_direct", Context.MODE_PRIVATE).edit().putString("state", state).apply();
        SentinelHolder.logJournalEvent(context, state);
    }
}
