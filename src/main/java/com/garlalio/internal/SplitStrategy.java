package com.garlalio.internal;

import java.util.Iterator;

/**
 * How a splitter (a kind-18 DetailInfo) finds its separators: yields the parts of sequence in
 * order.
 */
public interface SplitStrategy {
    Iterator split(DetailInfo splitter, CharSequence sequence);
}
