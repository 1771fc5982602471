/*
 * Receives named events with their data from a PageInputBridge; onOpen is optional.
 */
package com.garlalio.internal;

public interface MessageHandler {
    void onEvent(PageInputBridge bridge, String event, String data);

    default void onOpen(PageInputBridge bridge) {
    }
}
