/*
 * Walks a SafeIterableMap's nodes, starting at head and following each node's previous link. It is
 * notified through onResult so it can move off the node it stands on. While started is true,
 * hasNext and next look at the list head instead of the current node.
 */
package com.garlalio.internal;

import java.util.Iterator;

public final class LinkedNodeIterator extends ResultHandler3 implements Iterator {
  public MapEntryNode current;
  public final SafeIterableMap list;
  public boolean started = true;

  /**
   * If the notified node is the current one, the iterator moves to its next link. When that link
   * is null, started is set again, so the following next() restarts from the list head.
   */
  @Override
  public final void onResult(MapEntryNode node) {
    boolean z;
    MapEntryNode mapEntryNode = this.current;
    if (node == mapEntryNode) {
      this.current = mapEntryNode.next;
      if (this.current == null) {
        z = true;
      } else {
        z = false;
      }
      this.started = z;
    }
  }

  @Override
  public final boolean hasNext() {
    boolean z;
    boolean z2 = this.started;
    if (z2) {
      if (this.list.head == null) {
        z = false;
      } else {
        z = true;
      }
      return z;
    }
    MapEntryNode mapEntryNode = this.current;
    if (mapEntryNode == null || mapEntryNode.previous == null) {
      z = false;
    } else {
      z = true;
    }
    return z;
  }

  /**
   * The first call returns head; each later call returns the previous link of the last node, or
   * null once the chain ends.
   */
  @Override
  public final Object next() {
    boolean z = this.started;
    if (z) {
      this.started = false;
      this.current = this.list.head;
    } else {
      MapEntryNode mapEntryNode = this.current;
      this.current = mapEntryNode != null ? mapEntryNode.previous : null;
    }
    return this.current;
  }

  public LinkedNodeIterator(SafeIterableMap safeIterableMap) {
    this.list = safeIterableMap;
  }
}
