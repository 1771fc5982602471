package com.garlalio.internal;

/** The body of a sequence builder: a suspend lambda invoked with the SequenceIterator to yield to and its continuation. */
public interface SequenceBlock extends BinaryInvoker {
}
