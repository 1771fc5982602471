/*
 * Looks up, once at class load, the public Throwable method addSuppressed that takes a single
 * Throwable parameter. It stores that method in addSuppressedMethod, or null if no such method is
 * found.
 */
package com.garlalio.internal;

import java.lang.reflect.Method;

public abstract class ThrowableMethods {

    public static final Method addSuppressedMethod;

    static {
        Method[] methods = Throwable.class.getMethods();
        methods.getClass();
        Method found = null;
        for (int index = 0; index < methods.length; index++) {
            Method method = methods[index];
            if (ObjectEquality.areEqual(method.getName(), "addSuppressed")) {
                Class[] parameterTypes = method.getParameterTypes();
                parameterTypes.getClass();
                // Methods without exactly one parameter get a null parameter type, so they never
                // match and the scan goes on.
                Object parameterType = parameterTypes.length == 1 ? parameterTypes[0] : null;
                if (ObjectEquality.areEqual(parameterType, Throwable.class)) {
                    // The first matching method wins, and the loop stops there.
                    found = method;
                    break;
                }
            }
        }
        addSuppressedMethod = found;

        // Scans for getSuppressed; the result is not kept.
        for (int index = 0; index < methods.length
                && !ObjectEquality.areEqual(methods[index].getName(), "getSuppressed"); index++) {}
    }
}
