/*
 * An insertion-ordered map held as a doubly linked list, with every iterator it hands out tracked
 * weakly. Entries are appended at the tail. A key's "next" link points toward the head and its
 * "previous" link toward the tail. removeEntry tells every live iterator about the removed node
 * before unlinking it.
 */
package com.garlalio.internal;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class SafeIterableMap implements Iterable {
    /**
     * Oldest entry. Lookups and iterators start here.
     */
    public MapEntryNode head;
    /**
     * Keyed weakly, so iterators that are no longer referenced drop out. The stored value is never
     * read.
     */
    public final WeakHashMap iterators = new WeakHashMap();
    public MapEntryNode tail;
    public int size = 0;

/**
 * Linear search from the head, comparing keys with equals; returns null if the key is absent.
 */
public MapEntryNode findEntry(Object obj) {
    MapEntryNode mapEntryNode = this.head;
    while (mapEntryNode != null && !mapEntryNode.key.equals(obj)) {
        mapEntryNode = mapEntryNode.previous;
    }
    return mapEntryNode;
}

/**
 * An existing key keeps its old value, which is returned unchanged. A new key returns null.
 */
public Object putEntry(Object obj, Object obj2) {
    MapEntryNode entry = findEntry(obj);
    if (entry != null) {
        return entry.value;
    }
    MapEntryNode mapEntryNode = new MapEntryNode(obj, obj2);
    this.size++;
    MapEntryNode mapEntryNode2 = this.tail;
    if (mapEntryNode2 == null) {
        this.head = mapEntryNode;
        this.tail = mapEntryNode;
    } else {
        // The old tail's previous and the new node's next link the two, keeping head-to-tail order
        // equal to insertion order.
        mapEntryNode2.previous = mapEntryNode;
        mapEntryNode.next = mapEntryNode2;
        this.tail = mapEntryNode;
    }
    return null;
}

public Object removeEntry(Object obj) {
    MapEntryNode findEntry = findEntry(obj);
    if (findEntry == null) {
        return null;
    }
    this.size--;
    // The handlers run before unlinking, while the node's links still show its neighbours.
    if (!this.iterators.isEmpty()) {
        for (ResultHandler3 handler : (Set<ResultHandler3>) this.iterators.keySet()) {
            handler.onResult(findEntry);
        }
    }
    MapEntryNode mapEntryNode = findEntry.next;
    MapEntryNode mapEntryNode2 = findEntry.previous;
    // Removing the head makes the node's tail-side neighbour the new head. Removing the tail below
    // makes its head-side neighbour the new tail.
    if (mapEntryNode != null) {
        mapEntryNode.previous = mapEntryNode2;
    } else {
        this.head = mapEntryNode2;
    }
    MapEntryNode mapEntryNode3 = findEntry.previous;
    if (mapEntryNode3 != null) {
        mapEntryNode3.next = mapEntryNode;
    } else {
        this.tail = mapEntryNode;
    }
    // Clearing the links stops a detached node from keeping neighbours reachable.
    findEntry.previous = null;
    findEntry.next = null;
    return findEntry.value;
}

@Override
public final boolean equals(Object obj) {
    if (obj == this) {
        return true;
    }
    if (!(obj instanceof SafeIterableMap)) {
        return false;
    }
    SafeIterableMap safeIterableMap = (SafeIterableMap) obj;
    // Sizes are compared first. Then entries are compared pairwise in insertion order, so the same
    // pairs in another order are not equal.
    if (this.size != safeIterableMap.size) {
        return false;
    }
    Iterator it = iterator();
    Iterator it2 = safeIterableMap.iterator();
    while (true) {
        MapIterator mapIterator = (MapIterator) it;
        if (!mapIterator.hasNext() || !((MapIterator) it2).hasNext()) {
            break;
        }
        Map.Entry entry = (Map.Entry) mapIterator.next();
        Object next = ((MapIterator) it2).next();
        if ((entry == null && next != null) || (entry != null && !entry.equals(next))) {
            return false;
        }
    }
    return !((MapIterator) it).hasNext() && !((MapIterator) it2).hasNext();
}

@Override
public final int hashCode() {
    Iterator it = iterator();
    int i = 0;
    while (true) {
        MapIterator mapIterator = (MapIterator) it;
        if (!mapIterator.hasNext()) {
            return i;
        }
        // A sum of entry hashes, so it ignores order even though equals does not.
        i += ((Map.Entry) mapIterator.next()).hashCode();
    }
}

@Override
public final Iterator iterator() {
    // Every call, including those from equals, hashCode and toString, registers a new iterator in
    // the weak map.
    MapIterator mapIterator = new MapIterator(this.head, this.tail, 0);
    this.iterators.put(mapIterator, Boolean.FALSE);
    return mapIterator;
}

@Override
public final String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("[");
    Iterator it = iterator();
    while (true) {
        MapIterator mapIterator = (MapIterator) it;
        if (mapIterator.hasNext()) {
            sb.append(((Map.Entry) mapIterator.next()).toString());
            if (mapIterator.hasNext()) {
                sb.append(", ");
            }
        } else {
            sb.append("]");
            return sb.toString();
        }
    }
}
}
