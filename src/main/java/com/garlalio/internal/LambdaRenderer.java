package com.garlalio.internal;

import java.lang.reflect.Type;

public abstract class LambdaRenderer {
    /** Text of a lambda: the function type it implements, e.g. "BinaryInvoker". */
    public static String render(Object lambda) {
        Type[] interfaces = lambda.getClass().getGenericInterfaces();
        String name = interfaces.length > 0 ? interfaces[0].getTypeName() : lambda.getClass().getName();
        String prefix = LambdaRenderer.class.getPackage().getName() + '.';
        return name.startsWith(prefix) ? name.substring(prefix.length()) : name;
    }
}
