/*
 * Declares one method that returns an object's annotations as a raw, untyped list.
 */
package com.garlalio.internal;

import java.util.List;

public interface Annotated {
    List getAnnotations();
}
