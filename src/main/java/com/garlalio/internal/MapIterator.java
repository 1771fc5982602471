package com.garlalio.internal;

import java.util.Iterator;

/**
 * Walks a SafeIterableMap from head to tail (along the previous links) and stays valid while
 * entries are removed, since the map reports each removal through onResult first.
 */
public final class MapIterator extends ResultHandler3 implements Iterator {
    public MapEntryNode nextNode;
    public MapEntryNode expectedEnd;

    // kind 0 is the head-to-tail order, the only one the map asks for.
    public MapIterator(MapEntryNode start, MapEntryNode expectedEnd, int kind) {
        this.nextNode = start;
        this.expectedEnd = expectedEnd;
    }

    @Override
    public boolean hasNext() {
        return nextNode != null;
    }

    @Override
    public Object next() {
        MapEntryNode result = nextNode;
        nextNode = advance();
        return result;
    }

    @Override
    public void onResult(MapEntryNode node) {
        if (expectedEnd == node && node == nextNode) {
            nextNode = null;
            expectedEnd = null;
        }
        if (expectedEnd == node) {
            expectedEnd = node.next;
        }
        if (nextNode == node) {
            nextNode = advance();
        }
    }

    private MapEntryNode advance() {
        if (nextNode == expectedEnd || expectedEnd == null) {
            return null;
        }
        return nextNode.previous;
    }
}
