/*
 * ChildSequence that, in mode 0, builds a new SequenceIterator driven by a SequenceBlock and, in
 * any other mode, hands out a stored Iterator.
 */
package com.garlalio.internal;

import java.util.Iterator;

public final class IterableAdapter implements ChildSequence {
    public final int mode;
    public final Object source;

    public IterableAdapter(Object obj, int i) {
        this.mode = i;
        this.source = obj;
    }

    @Override
    public final Iterator iterator() {
        switch (this.mode) {
            case 0:
                SequenceBlock sequenceBlock = (SequenceBlock) this.source;
                SequenceIterator sequenceIterator = new SequenceIterator();
                // The iterator is both the receiver and the completion of the unintercepted block,
                // so each call to iterator() starts the block over.
                sequenceIterator.nextStep = DispatchUtil.createUnintercepted(sequenceIterator, sequenceIterator, sequenceBlock);
                return sequenceIterator;
            default:
                // The same Iterator is returned every time, so the sequence can be walked only
                // once.
                return (Iterator) this.source;
        }
    }
}
