package com.garlalio.internal;

/**
 * Kind 0: one data block, content its codeword bytes and count its data codewords. Kind 1: one
 * error-correction level of a version, content its BlockGroup[] and count the error-correction
 * codewords of each block.
 */
public final class CodewordBlock {
    public final Object content;
    public final int count;
    public final int kind;

    public CodewordBlock(Object content, int count, int kind) {
        this.content = content;
        this.count = count;
        this.kind = kind;
    }
}
