/*
 * Holds the suspended state of FileStore.write between resumptions: the two output streams, the
 * last result and the resume label.
 */
package com.garlalio.internal;

import java.io.FileOutputStream;

public final class FileWriteContinuation extends SuspendableContinuation {
    public FileOutputStream outputA;
    public FileOutputStream outputB;
    public Object result;
    public int label;
    public final FileStore owner;

    public FileWriteContinuation(FileStore store, SuspendableContinuation completion) {
        super(completion);
        this.owner = store;
    }

    /**
     * Saves the resumed value, sets the top bit of label and re-enters owner.write with this
     * object, returning whatever write returns.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.write(null, this);
    }
}
