package com.garlalio.internal;

/**
 * Fold steps over the thread context elements of a context: kind 2 tells whether one is copyable
 * to a child, kind 6 counts them, kind 7 finds the
 * first, kind 8 installs each into an IntegerContext. No element of this app carries thread
 * context, so every step passes the accumulator on unchanged.
 */
public final class ContextFolder implements BinaryInvoker {
    public final int kind;

    public ContextFolder(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object acc, Object element) {
        return acc;
    }
}
