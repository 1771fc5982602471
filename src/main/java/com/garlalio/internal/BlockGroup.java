package com.garlalio.internal;

/** A run of blocks of one size within an error-correction level of a version. */
public final class BlockGroup {
    public final int blockCount;
    public final int dataCodewords;

    public BlockGroup(int blockCount, int dataCodewords) {
        this.blockCount = blockCount;
        this.dataCodewords = dataCodewords;
    }
}
