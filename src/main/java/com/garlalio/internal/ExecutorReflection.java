/*
 * Looks up one ScheduledThreadPoolExecutor method by reflection, once, when the class loads.
 * Callers test policyMethod for null instead of handling the lookup failure themselves.
 */
package com.garlalio.internal;

import java.lang.reflect.Method;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public abstract class ExecutorReflection {
    /** ScheduledThreadPoolExecutor.setRemoveOnCancelPolicy(boolean), or null where it is missing. */
    public static final Method policyMethod;

    static {
        Method method;
        try {
            method = ScheduledThreadPoolExecutor.class.getMethod("setRemoveOnCancelPolicy", boolean.class);
        } catch (Throwable e) {
            method = null;
        }
        policyMethod = method;
    }
}
