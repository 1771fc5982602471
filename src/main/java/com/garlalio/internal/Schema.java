/*
 * Defines the per-class operations the message runtime performs on untyped message objects:
 * creating, freezing, merging from another message, bytes or a reader, writing, equality, hashing,
 * the initialized check and sizing. SchemaCache.schemaFor builds and caches one per class.
 */
package com.garlalio.internal;

import java.io.IOException;

/**
 * Reads, writes, sizes, compares and merges the messages of one class.
 */
public interface Schema {
    ProtoMessage newInstance();

    void makeImmutable(Object message);

    void mergeMessages(Object target, Object source);

    /**
     * Only the bytes of data from offset up to limit are read.
     */
    void mergeFrom(Object target, byte[] data, int offset, int limit, ValueHolder3 registers) throws IOException;

    void readFrom(Object target, ProtoFieldReader reader, EmptyMapHolder registry) throws IOException;

    void writeTo(Object message, DetailInfo writer) throws IOException;

    boolean messagesEqual(ProtoMessage message, ProtoMessage other);

    int hashOf(ProtoMessage message);

    boolean isInitialized(Object message);

    int sizeOf(ProtoMessage message);
}
