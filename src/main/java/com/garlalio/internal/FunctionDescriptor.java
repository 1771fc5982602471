/*
 * Callable member that also reports whether it is external, infix, inline, operator or suspend.
 */
package com.garlalio.internal;

public interface FunctionDescriptor extends CallableMember, BaseListener {
    boolean isExternal();

    boolean isInfix();

    boolean isInline();

    boolean isOperator();

    boolean isSuspend();
}
