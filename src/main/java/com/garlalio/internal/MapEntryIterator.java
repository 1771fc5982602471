/*
 * Iterates a MixedEntryMap's entries by first walking its entryList by index, then its entryMap. A
 * single index runs across both parts.
 */
package com.garlalio.internal;

import java.util.Iterator;
import java.util.Map;

public final class MapEntryIterator implements Iterator {
    public boolean nextCalled;
    public Iterator entryIterator;
    public final MixedEntryMap owner;
    public int index = -1;

    public MapEntryIterator(MixedEntryMap owner) {
        this.owner = owner;
    }

    public final Iterator getEntryIterator() {
        if (entryIterator == null) {
            entryIterator = owner.entryMap.entrySet().iterator();
        }
        return entryIterator;
    }

    @Override
    public final boolean hasNext() {
        return index + 1 < owner.entryList.size()
                || !owner.entryMap.isEmpty() && getEntryIterator().hasNext();
    }

    @Override
    public final Object next() {
        nextCalled = true;
        int nextIndex = index + 1;
        index = nextIndex;
        MixedEntryMap owner = this.owner;
        return nextIndex < owner.entryList.size() ? (Map.Entry) owner.entryList.get(index) : (Map.Entry) getEntryIterator().next();
    }

    @Override
    public final void remove() {
        // nextCalled is cleared here, so a second remove() without an intervening next() goes to
        // the error branch.
        if (nextCalled) {
            nextCalled = false;
            MixedEntryMap owner = this.owner;
            owner.checkMutable();
            // Removing from the list steps index back by one, so the entry that shifts into the
            // freed slot comes next. For example, index 0 becomes -1.
            if (index < owner.entryList.size()) {
                int i2 = index;
                index = i2 - 1;
                owner.removeEntryAt(i2);
            } else {
                getEntryIterator().remove();
            }
        } else {
            ErrorThrower.throwIllegalState("remove() was called before next()");
        }
    }
}
