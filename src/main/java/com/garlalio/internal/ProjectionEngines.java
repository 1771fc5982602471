package com.garlalio.internal;

import android.content.Context;

import com.garlalio.duo.api.ProjectionEngine;

import java.io.IOException;

/** The protected core's factory, or the refusal when the licence has not unlocked it. */
public final class ProjectionEngines {
    private ProjectionEngines() {
    }

    public static ProjectionEngine.Factory forContext(Context context) throws Exception {
        ProjectionEngine.Factory factory = ProjectionFactoryLoader.getFactory(context);
        if (factory == null) {
            throw new IOException("Protected core activation required");
        }
        return factory;
    }
}
