package com.garlalio.internal;

import java.util.logging.Logger;

/** Whether only FIPS-approved primitives may be used. */
public abstract class FipsUtil {
    public static final Logger logger = Logger.getLogger(FipsUtil.class.getName());

    /** Nothing in the app restricts it to FIPS primitives, so every primitive stays available. */
    public static boolean isFipsEnabled() {
        return false;
    }
}
