/*
 * Single-method interface that signals something has finished, with no argument and no result.
 */
package com.garlalio.internal;

public interface Completable {
    void complete();
}
