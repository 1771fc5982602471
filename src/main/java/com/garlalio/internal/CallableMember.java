/*
 * Declares a reflective view of a callable member: it can be invoked positionally or through a
 * parameter map, and it reports its name, parameters, types, visibility and modifiers.
 */
package com.garlalio.internal;

import java.util.List;
import java.util.Map;

public interface CallableMember extends Annotated {
    Object call(Object... args);

    Object callBy(Map parameters);

    String getName();

    List getParameters();

    kotlin.reflect.KType getReturnType();

    List getTypeParameters();

    kotlin.reflect.KVisibility getVisibility();

    boolean isAbstract();

    boolean isFinal();

    boolean isOpen();
}
