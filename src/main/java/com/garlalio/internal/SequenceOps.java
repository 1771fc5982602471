package com.garlalio.internal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Terminal operations on sequences. */
public abstract class SequenceOps {
    /** The elements of sequence, in order, in a new list. */
    public static List toList(ChildSequence sequence) {
        List list = new ArrayList();
        for (Iterator it = sequence.iterator(); it.hasNext(); ) {
            list.add(it.next());
        }
        return list;
    }
}
